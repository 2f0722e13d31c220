/*
 * Holds three untyped slots, source, target and helper, whose contents depend on which constructor
 * built the instance, and each method casts them back to the types that constructor stored. One
 * instance therefore serves only one of several jobs: decoding image data from a ByteBuffer,
 * wrapping an object pool, measuring and laying out constraint widgets, reading a last known
 * location, running a Room query, or looking up and creating view models in a store. Calling a
 * method that belongs to a different constructor fails with a ClassCastException or with a
 * NullPointerException from a `!!` cast.
 */
package app.todo.dao

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.Location
import android.location.LocationManager
import android.os.CancellationSignal
import android.util.Log
import android.widget.LinearLayout
import androidx.constraintlayout.core.widgets.`ConstraintWidget$DimensionBehaviour`
import androidx.lifecycle.a1_2
import androidx.lifecycle.c1_2
import androidx.lifecycle.e1_2
import androidx.lifecycle.g1_2
import androidx.lifecycle.h1_2
import androidx.lifecycle.i1_2
import androidx.lifecycle.t0_2
import buffers.BufferUtils
import buffers.ByteBufferInputStream
import com.bumptech.glide.load.`ImageHeaderParser$ImageType`
import app.core.SourceHolder
import app.core.ValueSupplier
import app.db.QueryStatement
import app.db.RoomDatabase
import decode.ImageSource
import extras.EmptyExtras
import extras.Extras
import extras.MutableExtras
import measure.MeasureResult
import measure.WidgetMeasurer
import media.TaggedResetter
import memory.ByteArrayPool
import pools.ObjectPool
import pools.SimpleObjectPool
import shared.EntityInsertAdapter
import shared.EntityWriteAdapter
import shared.TaggedReader
import widgets.LayoutWidget
import widgets.WidgetContainer
import java.io.IOException
import java.nio.ByteBuffer

class AppItemBinding : ImageSource, ObjectPool {
	/**
	 * Set by each specialised constructor: 0 for the database form, 1 for location, 2 for widget
	 * measuring, 3 for the view-model store and 5 for pooling.
	 */
	var kind: Int = 0
	var source: Any? = null
		private set
	var target: Any? = null
		private set
	var helper: Any? = null
		private set

	/**
	 * Stores all four values unchanged, so the caller must choose slot contents that match the
	 * methods it will call.
	 */
	constructor(
		source: Any?,
		target: Any?,
		helper: Any?,
		kind: Int
	) {
		this.kind = kind
		this.source = source
		this.target = target
		this.helper = helper
	}

	/**
	 * Database form: source is the database, which getUnsyncedEvents casts to RoomDatabase, and
	 * both adapters receive this binding along with the same database.
	 */
	constructor(database: RoomDatabase) {
		this.kind = 0
		this.source = database
		this.target = EntityInsertAdapter(this, database, 13)
		this.helper = EntityWriteAdapter(this, database, 2)
	}

	/**
	 * Location form: target is the LocationManager that getLastKnownLocation2 reads, and source
	 * keeps the context.
	 */
	constructor(context: Context, basePath: LocationManager) {
		this.kind = 1
		this.helper = androidx.appcompat.app.u0_2()
		this.source = context
		this.target = basePath
	}

	/**
	 * Widget form: source is the list that collectMatchConstraintWidgets refills, target is one
	 * MeasureResult that every measureWidget call reuses, and helper is the container that
	 * performLayout drives.
	 */
	constructor(configuration: WidgetContainer?) {
		this.kind = 2
		this.source = ArrayList<LayoutWidget>()
		this.target = MeasureResult()
		this.helper = configuration
	}

	/**
	 * Pool form: helper is the pool that is tried first, source makes new elements when that pool
	 * returns null, and target's kind decides whether release clears an element.
	 */
	constructor(pool: SimpleObjectPool?, elementFactory: ValueSupplier?, resetter: TaggedResetter?) {
		this.kind = 5
		this.helper = pool
		this.source = elementFactory
		this.target = resetter
	}

	constructor(store: h1_2, factory: e1_2) : this(store, factory, 0)

	/**
	 * The store comes from owner.h(); the factory comes from the owner itself when it is a k_2 and
	 * from t0_2.d() otherwise; the extras come from d_2.v(owner).
	 */
	constructor(owner: i1_2) : this(
		owner.h(),
		if (owner is androidx.lifecycle.k_2) owner.d() else t0_2.d(),
		com.bumptech.glide.d_2.v(owner)
	)

	constructor(owner: i1_2, factory: e1_2) : this(owner.h(), factory, com.bumptech.glide.d_2.v(owner))

	/**
	 * View-model form: source is the store whose map holds the instances, target is the factory,
	 * and helper holds the extras that are copied into every creation request.
	 */
	constructor(store: h1_2, factory: e1_2, defaultCreationExtras: Extras) {
		this.kind = 3
		this.source = store
		this.target = factory
		this.helper = defaultCreationExtras
	}

	// Falls back to empty creation extras
	constructor(store: h1_2, factory: e1_2, flags: Int) : this(store, factory, EmptyExtras.instance)


	/**
	 * BitmapFactory.decodeStream reads the source buffer after BufferUtils.rewind and returns null
	 * when the data cannot be decoded; null options means BitmapFactory's defaults.
	 */
	override fun decodeBitmap(options: BitmapFactory.Options?): Bitmap? {
		val `is` = BufferUtils.rewind(this.source as ByteBuffer?)
		return BitmapFactory.decodeStream(
				ByteBufferInputStream(`is`), null, options
		)
	}

	/**
	 * Undoes what acquire did: a SourceHolder is marked recycled before it goes back to the pool,
	 * and the result is whatever the pool's own release returns.
	 */
	override fun release(element: Any?): Boolean {
		if (element is SourceHolder) {
			element.getSource().recycled = true
		}
		// If the resetter's kind is not 17, the element must be a MutableList, because it is cast
		// and emptied here before pooling.
		when ((this.target as TaggedResetter?)!!.kind) {
			17 -> {}
			else -> (element as MutableList<*>).clear()
		}
		return (this.helper as ObjectPool?)!!.release(element)
	}

	/**
	 * Reuses a pooled element when there is one and only calls the factory when the pool returns
	 * null. Either way, a SourceHolder leaves with recycled set back to false.
	 */
	override fun acquire(): Any {
		var result = (this.helper as ObjectPool?)!!.acquire()
		if (result == null) {
			result = (this.source as ValueSupplier?)!!.get()
			if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
				result.javaClass.toString()
			}
		}
		if (result is SourceHolder) {
			result.getSource().recycled = false
		}
		return result
	}

	override fun finishReading() {
	}

	/**
	 * Target must be a list of parsers and helper a ByteArrayPool. If rewind yields null, the
	 * method returns -1 without consulting the parsers; otherwise c_2.J gets the parsers and a
	 * TaggedReader over the buffer and the pool.
	 */
	@Throws(IOException::class)
	override fun getImageOrientation(): Int {
		val parsers = this.target as List<*>
		val `is` = BufferUtils.rewind(this.source as ByteBuffer?)
		val byteArrayPool = this.helper as ByteArrayPool?
		return if (`is` == null) -1 else com.bumptech.glide.c_2.J(parsers, TaggedReader(5, `is`, byteArrayPool))
	}

	/**
	 * Gives UNKNOWN when rewind yields null; otherwise the result comes from c_2.O over the same
	 * parser list, without using the byte array pool.
	 */
	@Throws(IOException::class)
	override fun getImageType(): `ImageHeaderParser$ImageType` {
		val parsers = this.target as List<*>
		val `is` = BufferUtils.rewind(this.source as ByteBuffer?)
		return if (`is` == null) `ImageHeaderParser$ImageType`.UNKNOWN
		else com.bumptech.glide.c_2.O(parsers, androidx.emoji2.text.w_2(1, `is`))
	}

	fun getContentLayout(): LinearLayout? {
		return this.source as LinearLayout?
	}

	/**
	 * Refills the source list with every child that has MATCH_CONSTRAINT on at least one axis, at
	 * index 0 for horizontal and 1 for vertical. A child that is FIXED horizontally and
	 * MATCH_CONSTRAINT vertically is kept.
	 */
	fun collectMatchConstraintWidgets(
			container: WidgetContainer
	) {
		// Clearing first stops results from an earlier container from building up; every child
		// must be non-null because of the `!!`.
		val ret = this.source as ArrayList<LayoutWidget>?
		ret!!.clear()
		val childCount = container.children.size
		for (i in 0..<childCount) {
			val widget: LayoutWidget? = container.children.get(i) as LayoutWidget?
			val horizontal = widget!!.dimensionBehaviours.get(0)
			val vertical = widget.dimensionBehaviours.get(1)
			if (horizontal != `ConstraintWidget$DimensionBehaviour`.MATCH_CONSTRAINT && vertical != `ConstraintWidget$DimensionBehaviour`.MATCH_CONSTRAINT) {
			} else {
				ret.add(widget)
			}
		}
		// Runs even when no child matched, so the container's dependency graph is always marked
		// for rebuild after a scan.
		container.dependencyGraph.needsRebuild = true
	}

	/**
	 * Loads the shared MeasureResult with the widget's current behaviours, size and strategy, lets
	 * the measurer fill in the measured fields, then copies width, height and baseline back onto
	 * the widget. needsSolverPass is set to false beforehand, so the returned value reflects only
	 * this measurer call. Because the result object is shared, calls must not overlap.
	 */
	fun measureWidget(
			kind: Int,
			widget: LayoutWidget,
			layout: WidgetMeasurer
	): Boolean {
		(this.target as MeasureResult?)!!.horizontalBehaviour = widget.dimensionBehaviours.get(0)
		(this.target as MeasureResult?)!!.verticalBehaviour = widget.dimensionBehaviours.get(1)
		(this.target as MeasureResult?)!!.horizontalDimension = widget.getWidth()
		(this.target as MeasureResult?)!!.verticalDimension = widget.getHeight()
		(this.target as MeasureResult?)!!.needsSolverPass = false
		(this.target as MeasureResult?)!!.measureStrategy = kind

		val horizontalBehavior =
				(this.target as MeasureResult?)!!.horizontalBehaviour == `ConstraintWidget$DimensionBehaviour`.MATCH_CONSTRAINT
		val verticalBehavior =
				(this.target as MeasureResult?)!!.verticalBehaviour == `ConstraintWidget$DimensionBehaviour`.MATCH_CONSTRAINT
		// A ratio of 0 or below counts as no ratio. For example, MATCH_CONSTRAINT width with ratio
		// 0 is passed on unchanged even when its default is 4.
		val horizontalDimension =
				horizontalBehavior && widget.dimensionRatio > 0
		val verticalDimension =
				verticalBehavior && widget.dimensionRatio > 0

		// A ratio-constrained side with default 4 is measured as fixed
		if (horizontalDimension && widget.matchConstraintDefaults.get(0) == 4) {
			(this.target as MeasureResult?)!!.horizontalBehaviour = `ConstraintWidget$DimensionBehaviour`.FIXED
		}

		if (verticalDimension && widget.matchConstraintDefaults.get(1) == 4) {
			(this.target as MeasureResult?)!!.verticalBehaviour = `ConstraintWidget$DimensionBehaviour`.FIXED
		}

		// The measurer gets the possibly adjusted behaviours; the widget's own dimensionBehaviours
		// are left as they were.
		layout.measure(widget, (this.target as MeasureResult?)!!)

		widget.setWidth((this.target as MeasureResult?)!!.measuredWidth)
		widget.setHeight((this.target as MeasureResult?)!!.measuredHeight)
		widget.hasBaseline = (this.target as MeasureResult?)!!.measuredHasBaseline
		widget.setBaselineDistance((this.target as MeasureResult?)!!.measuredBaseline)
		(this.target as MeasureResult?)!!.measureStrategy = 0

		return (this.target as MeasureResult?)!!.needsSolverPass
	}

	/**
	 * Sets the widget to the requested size and then lays out the helper container, which is not
	 * necessarily the widget passed in, using the given pass value.
	 */
	fun performLayout(
			widget: WidgetContainer,
			pass: Int,
			widthSize: Int,
			heightSize: Int
	) {
		// The minimums are zeroed while the new size is set, then restored, with a negative saved
		// value becoming 0. For example, a saved minWidth of -5 comes back as 0.
		val startingLeftPadding = widget.minWidth
		val startingTopPadding = widget.minHeight
		widget.minWidth = 0
		widget.minHeight = 0
		widget.setWidth(widthSize)
		widget.setHeight(heightSize)
		widget.minWidth = if (startingLeftPadding < 0) 0 else startingLeftPadding
		widget.minHeight = if (startingTopPadding < 0) 0 else startingTopPadding
		(this.helper as WidgetContainer?)!!.pass = pass
		(this.helper as WidgetContainer?)!!.layout()
	}

	/**
	 * Returns null when the provider is disabled and also when anything throws. That covers a null
	 * provider name hitting `!!`, a target that is not a LocationManager, and the
	 * SecurityException Android raises when location permission is missing.
	 */
	fun getLastKnownLocation2(providerName: String?): Location? {
		try {
			return if ((this.target as LocationManager?)!!.isProviderEnabled(
							providerName!!
					)
			) {
				(this.target as LocationManager?)!!.getLastKnownLocation(providerName)
			} else {
				null
			}
		} catch (ex: Exception) {
			return null
		}
	}

	/**
	 * Needs the database form. The statement with its single placeholder goes to h_2.h together
	 * with 1 and 0L; the signal it returns is passed with the database to room's a_2.b, and
	 * LocalEventCallable reads rows oldest createdAt first.
	 */
	suspend fun getUnsyncedEvents(): Any? {
		val _statement: QueryStatement = QueryStatement.acquire(
				1, "SELECT * FROM local_events WHERE syncStatus = ? ORDER BY createdAt ASC"
		)
		val _cancellationSignal: CancellationSignal = androidx.activity.h_2.h(_statement, 1, 0L)
		return androidx.room.a_2.b(
				this.source as RoomDatabase,
				_cancellationSignal,
				LocalEventCallable(this, _statement, 0)
		)
	}

	/**
	 * A local or anonymous class has a null canonicalName and is rejected. Any other class is
	 * stored under a fixed prefix plus its name, so a class named com.example.MainViewModel uses
	 * the key "androidx.lifecycle.ViewModelProvider.DefaultKey:com.example.MainViewModel".
	 */
	fun <T : a1_2> getViewModelByClass(modelClass: Class<T>): T {
		val canonicalName = modelClass.canonicalName
				?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
		return getOrCreateViewModel(
				modelClass,
				"androidx.lifecycle.ViewModelProvider.DefaultKey:" + canonicalName
		)
	}


	/**
	 * An instance already held under the key is reused only when it is of the requested class. If
	 * the key holds an instance of another class, a new one is created and replaces it.
	 */
	fun <T : a1_2> getOrCreateViewModel(modelClass: Class<T>, key: String): T {
		val viewModel: a1_2? =
				(this.source as h1_2?)!!.a.get(key) as a1_2?
		if (modelClass.isInstance(viewModel)) {
			// A reused instance is passed to the factory's c method when the factory is a g1_2.
			if (this.target is g1_2) {
				(this.target as g1_2).c(viewModel!!)
			}
			return viewModel as T
		}

		// The default extras are copied rather than changed, and the key is added under c1_2.b so
		// the factory can see it.
		val creationExtras = MutableExtras(this.helper as Extras?)
		creationExtras.set(c1_2.b, key)
		var newViewModel: T
		try {
			newViewModel = (this.target as e1_2?)!!.b(modelClass, creationExtras) as T
		} catch (e: AbstractMethodError) {
			// A factory that has no two-argument b implementation throws AbstractMethodError, and
			// then the one-argument a(modelClass) creates the instance instead.
			newViewModel = (this.target as e1_2?)!!.a(modelClass) as T
		}
		((this.source as h1_2?)!!.a.put(key, newViewModel) as a1_2?)?.b()
		// put returns the instance it displaced, if any, and b() is called on that instance before
		// the new one is returned.
		return newViewModel
	}

	companion object {
		@JvmField
		var sharedInstance: AppItemBinding? = null
	}
}
