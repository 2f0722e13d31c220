/*
 * An abstract callback type for views that are selected, moved and dropped, and a companion object
 * of static helpers that Java can also call. Subclasses implement six abstract hooks and may
 * override three defaults; nothing in the class calls them itself. Several helpers call each
 * other: getEnabledApps and getDisabledApps run getLaunchableApps, which builds each entry with
 * buildAppEntry; formatDateRange uses formatSingleDate, formatMonthDay and formatDateWithYear;
 * resolveBooleanAttr and requireThemeAttr go through resolveThemeAttr. Other helpers cover
 * animator sets, point bounds, scroll estimates, image-loading registry setup and cursor column
 * lookup. The helpers share no mutable state, so they can be called in any order.
 */
package app.helper

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.AssetFileDescriptor
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.ParcelFileDescriptor
import android.os.PowerManager
import android.os.Process
import android.provider.Settings
import android.util.TypedValue
import android.view.View
import androidx.appcompat.widget.k1_2
import androidx.fragment.app.SpecialEffectsController
import androidx.recyclerview.widget.h1_2
import androidx.recyclerview.widget.r0_2
import androidx.recyclerview.widget.u1_2
import androidx.work.impl.model.WorkSpec
import com.bumptech.glide.integration.okhttp3.OkHttpGlideModule
import com.google.android.material.datepicker.h0_2
import com.landevia.todo.R
import com.landevia.todo.auth.AuthManager
import app.db.DatabaseBuilder
import app.lockdown.AppInfo
import app.lockdown.PermissionStatus
import app.media.AssetLoaderFactory
import app.media.ContentLoaderFactory
import app.media.ContextLoaderFactory
import app.media.FileLoaderFactory
import app.media.LoaderFactory
import app.media.ModeHandler
import app.media.ResourceAdapter
import app.media.ResourceLoaderFactory
import app.media.UnitLoaderFactory
import app.media.UrlModel
import bitmap.AdapterDecoder
import bitmap.BitmapSampler
import bitmap.BitmapWriter
import bitmap.ExifHeaderParser
import bitmap.FrameDecoder
import bitmap.HeaderParser
import bitmap.PassThroughDecoder
import bitmap.PlatformDecoder
import bitmap.SamplerDecoder
import compare.FocusSourceComparator
import decoding.DataDecoder
import drawable.AnimatedDecoder
import drawable.ResourceDrawableReader
import frames.FrameSource
import gif.AnimatedGif
import gif.GifBufferDecoder
import gif.GifStreamDecoder
import http2.BufferEncoder
import loader.UrlLoaderFactory
import mediastore.MediaStoreLoaderFactory
import navigation.NavigationOptions
import navigation.OptionsScope
import rewind.BufferRewinderFactory
import savedstate.StateRegistryOwner
import util.TextPair
import java.io.File
import java.io.InputStream
import java.net.URL
import java.nio.ByteBuffer
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Holds no state. Subclasses must implement the six abstract hooks; the three open ones already
 * have defaults.
 */
abstract class StatusChecker
{
	// The default ignores the selection, so a subclass only overrides it when it needs to react.
	open fun onViewSelected(view: View, id: Int)
	{
	}
	
	// Both range hooks return 0 unless a subclass overrides them.
	open fun getHorizontalRange(view: View): Int
	{
		return 0
	}
	
	open fun getVerticalRange(): Int
	{
		return 0
	}
	
	abstract fun onStateChanged(state: Int)
	
	abstract fun onViewMoved(view: View, x: Int, y: Int)
	
	abstract fun onViewDropped(view: View, velocityX: Float, velocityY: Float)
	
	abstract fun canSelectView(view: View, id: Int): Boolean
	
	abstract fun adjustHorizontal(view: View, position: Int): Int
	
	abstract fun adjustVertical(view: View, position: Int): Int
	
	companion object
	{
		// Reads the current value of userInfo once, so a later change is not observed. A null user
		// info gives false, and only an isMemberActive of exactly true gives true.
		@JvmStatic
		fun isMember(context: Context): Boolean
		{
			val userInfo = AuthManager.getInstance(context).userInfo.value
			return userInfo?.isMemberActive == true
		}
		
		// The lambda fills a fresh OptionsScope first; only then are its launchSingleTop,
		// restoreState, popUpToId and saveState copied onto the scope's builder. The builder is
		// therefore built after the caller's settings are in place.
		@JvmStatic
		fun buildOptions(optionsBuilder: (OptionsScope) -> Unit): NavigationOptions
		{
			val scope = OptionsScope()
			optionsBuilder(scope)
			val builder = scope.builder
			builder.singleTop = scope.launchSingleTop
			builder.restoreState = scope.restoreState
			builder.popUpToId = scope.popUpToId
			// These two are fixed here whatever the lambda set: no pop-up route, and the pop-up is
			// never inclusive.
			builder.popUpToRoute = null
			builder.popUpToInclusive = false
			builder.popUpToSaveState = scope.saveState
			return builder.build()
		}
		
		// The set's length becomes the latest end time among the animators, which is startDelay
		// plus duration for each. The caller's list is changed: a placeholder animator is inserted
		// at index 0 before the list is handed to playTogether.
		@JvmStatic
		fun playAnimatorsTogether(
			animatorSet: AnimatorSet,
			animatorSetList: ArrayList<Animator>
		) {
			val duration = run {
				var duration = 0L
				for (i in animatorSetList.indices) {
					// For example, animators with delay 100 and duration 300, and delay 0 and
					// duration 250, give max(400, 250) = 400. An empty list leaves the duration at
					// 0.
					duration = Math.max(duration, animatorSetList[i].startDelay + animatorSetList[i].duration)
				}
				duration
			}
			// A no-op animator spanning the total duration keeps the set running until every animator is done.
			val dummy = ValueAnimator.ofInt(0, 0)
			dummy.duration = duration
			animatorSetList.add(0, dummy)
			animatorSet.playTogether(animatorSetList)
		}
		
		// References are resolved through the theme (the last argument is true). Null means the
		// attribute is not set in this theme, so callers can tell "unset" apart from a resolved
		// value.
		@JvmStatic
		fun resolveThemeAttr(context: Context, attrRes: Int): TypedValue? {
			val typedValue = TypedValue()
			val resolved = context.theme.resolveAttribute(attrRes, typedValue, true)
			return if (resolved) typedValue else null
		}

		// The attribute is read as a boolean only when it resolves to TYPE_INT_BOOLEAN, where any
		// non-zero data means true. An unset attribute, or one of any other type, gives
		// defaultValue.
		@JvmStatic
		fun resolveBooleanAttr(context: Context, attrRes: Int, defaultValue: Boolean): Boolean {
			val typedValue = resolveThemeAttr(context, attrRes)
			if (typedValue != null && typedValue.type == TypedValue.TYPE_INT_BOOLEAN) {
				return typedValue.data != 0
			}
			return defaultValue
		}

		// Never returns null; an unset attribute throws IllegalArgumentException. The message
		// names callerName and the attribute's resource name, which comes from getResourceName on
		// the same attrRes.
		@JvmStatic
		fun requireThemeAttr(attrRes: Int, context: Context, callerName: String): TypedValue {
			return resolveThemeAttr(context, attrRes) ?: throw IllegalArgumentException(String.format(
				"%1\$s requires a value for the %2\$s attribute to be set in your app theme. You can either set the attribute in your theme or update your theme to inherit from Theme.MaterialComponents (or a descendant).",
				callerName, context.resources.getResourceName(attrRes)
			))
		}
		
		// The owner is stored as a view tag under view_tree_saved_state_registry_owner. Passing
		// null clears any owner set earlier.
		@JvmStatic
		fun setSavedStateOwner(view: View, owner: StateRegistryOwner?)
		{
			view.setTag(R.id.view_tree_saved_state_registry_owner, owner)
		}
		
		// Reads points as x,y pairs and returns the smallest rectangle around them, with each
		// coordinate first rounded to one decimal place. For example, 3.14159 becomes
		// round(31.4159) / 10 = 3.1. It reverses rectToPoints: computeBounds(rectToPoints(r))
		// gives r rounded.
		@JvmStatic
		fun computeBounds(points: FloatArray): RectF
		{
			val bounds = RectF(
				Float.POSITIVE_INFINITY,
				Float.POSITIVE_INFINITY,
				Float.NEGATIVE_INFINITY,
				Float.NEGATIVE_INFINITY
			)
			// The loop starts at 1 and steps by 2, so it always reads a complete pair. A trailing
			// odd element is ignored.
			var i = 1
			while (i < points.size)
			{
				// Round to one decimal place
				val x = Math.round(points[i - 1] * 10f) / 10f
				val y = Math.round(points[i] * 10f) / 10f
				
				bounds.left = if (x < bounds.left) x else bounds.left
				bounds.top = if (y < bounds.top) y else bounds.top
				bounds.right = if (x > bounds.right) x else bounds.right
				bounds.bottom = if (y > bounds.bottom) y else bounds.bottom
				i += 2
			}
			// With no pairs the bounds keep their infinite start values. sort() then swaps left
			// with right and top with bottom, giving (-inf, -inf, +inf, +inf).
			bounds.sort()
			return bounds
		}
		
		@JvmStatic
		fun getVisibilityState(view: View): SpecialEffectsController.Operation.State
		{
			return if (view.alpha == 0f && view.visibility == View.VISIBLE)
			{
				// Fully transparent views that are VISIBLE are treated as INVISIBLE.
				SpecialEffectsController.Operation.State.INVISIBLE
			} else
			{
				// Any visibility value other than the three View constants throws instead of being
				// mapped.
				when (view.visibility)
				{
					View.VISIBLE -> SpecialEffectsController.Operation.State.VISIBLE
					View.INVISIBLE -> SpecialEffectsController.Operation.State.INVISIBLE
					View.GONE -> SpecialEffectsController.Operation.State.GONE
					else -> throw IllegalArgumentException(
						"Unknown visibility ${view.visibility}"
					)
				}
			}
		}
		
		// Makes an AppInfo from the package name, label and flags. The category is found by
		// case-sensitive substring tests on the package name and the app name. The fourth
		// constructor argument is always null.
		@JvmStatic
		fun buildAppEntry(
			packageName: String,
			appName: String,
			appInfo: ApplicationInfo,
			drawable: Drawable?
		): AppInfo {
			// An app is system only when the FLAG_SYSTEM bit is set in its flags; other flag bits
			// are ignored.
			val isSystem = (appInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0

			// The branches are tried in order and the first match wins. For example, a package
			// named "com.example.playvideo" matches "play" in the second group before the "video"
			// test is reached. An app that matches no test gets the last, default label.
			val category = when {
				packageName.contains("wechat") ||
					packageName.contains("qq") ||
					packageName.contains("weibo") ||
					packageName.contains("douyin") ||
					packageName.contains("tiktok") ||
					packageName.contains("instagram") ||
					packageName.contains("facebook") ||
					packageName.contains("twitter") ||
					appName.contains("\u5fae\u4fe1") ||
					appName.contains("QQ") ||
					appName.contains("\u5fae\u535a") ||
					appName.contains("\u6296\u97f3") -> "\u793e\u4ea4"

				packageName.contains("game") ||
					packageName.contains("play") ||
					appName.contains("\u6e38\u620f") ||
					appName.contains("\u738b\u8005\u8363\u8000") ||
					appName.contains("\u548c\u5e73\u7cbe\u82f1") ||
					appName.contains("\u539f\u795e") -> "\u6e38\u620f"

				packageName.contains("video") ||
					packageName.contains("bilibili") ||
					packageName.contains("youku") ||
					packageName.contains("iqiyi") ||
					packageName.contains("tencent") ||
					appName.contains("\u89c6\u9891") ||
					appName.contains("B\u7ad9") ||
					appName.contains("\u4f18\u9177") ||
					appName.contains("\u7231\u5947\u827a") -> "\u89c6\u9891"

				packageName.contains("music") ||
					packageName.contains("audio") ||
					packageName.contains("netease") ||
					appName.contains("\u97f3\u4e50") ||
					appName.contains("\u7f51\u6613\u4e91") ||
					appName.contains("QQ\u97f3\u4e50") -> "\u97f3\u4e50"

				packageName.contains("shop") ||
					packageName.contains("taobao") ||
					packageName.contains("jd") ||
					packageName.contains("pdd") ||
					appName.contains("\u6dd8\u5b9d") ||
					appName.contains("\u4eac\u4e1c") ||
					appName.contains("\u62fc\u591a\u591a") ||
					appName.contains("\u8d2d\u7269") -> "\u8d2d\u7269"

				packageName.contains("tool") ||
					packageName.contains("util") ||
					packageName.contains("calculator") ||
					packageName.contains("calendar") ||
					appName.contains("\u5de5\u5177") ||
					appName.contains("\u8ba1\u7b97\u5668") ||
					appName.contains("\u65e5\u5386") -> "\u5de5\u5177"

				packageName.contains("edu") ||
					packageName.contains("study") ||
					packageName.contains("learn") ||
					appName.contains("\u5b66\u4e60") ||
					appName.contains("\u6559\u80b2") ||
					appName.contains("\u8bfe\u7a0b") -> "\u5b66\u4e60"

				else -> "\u5176\u4ed6"
			}

			return AppInfo(
				packageName,
				appName,
				drawable,
				null,
				isSystem,
				category
			)
		}
		
		// Returns 0 when layoutManager.v() or state.b() is 0, or when either child is null.
		// Otherwise the result depends on fixLayoutEnd, as follows.
		@JvmStatic
		fun getSpanCount(
			state: u1_2,
			layoutState: r0_2,
			startChild: View?,
			endChild: View?,
			layoutManager: h1_2,
			fixLayoutEnd: Boolean
		): Int {
			val itemCount = layoutManager.v()
			if (itemCount == 0 || state.b() == 0 || startChild == null || endChild == null) {
				return 0
			}
			if (!fixLayoutEnd) {
				// Without fixLayoutEnd the result is the span of the two children's F values,
				// counting both ends: values 3 and 7 give |3 - 7| + 1 = 5.
				return (Math.abs(
					h1_2.F(startChild)
						- h1_2.F(endChild)
				) + 1)
			}

			// With fixLayoutEnd the result is layoutState.b on the end child minus layoutState.d
			// on the start child, capped at layoutState.g().
			val laidOutArea = layoutState.b(endChild) - layoutState.d(startChild)
			return Math.min(layoutState.g(), laidOutArea)
		}

		/**
		 * Estimates the scroll offset from the positions and sizes of the children between
		 * `startChild` and `endChild`.
		 */
		@JvmStatic
		fun getOffsetForPosition(
			state: u1_2,
			layoutState: r0_2,
			startChild: View?,
			endChild: View?,
			layoutManager: h1_2,
			fixLayoutEnd: Boolean,
			laidOutPrefetch: Boolean
		): Int {
			// This has the same early exit as getSpanCount: an empty source or a missing child
			// gives 0.
			if (layoutManager.v() == 0 || state.b() == 0 || startChild == null || endChild == null) {
				return 0
			}

			val minPosition = Math.min(
				h1_2.F(startChild),
				h1_2.F(endChild)
			)
			val maxPosition = Math.max(
				h1_2.F(startChild),
				h1_2.F(endChild)
			)
			// With laidOutPrefetch the count is taken from after the larger F value, otherwise
			// from before the smaller one. For example, with state.b() = 50 and F values 10 and
			// 14, the count is 50 - 14 - 1 = 35 or min = 10. Both are clamped at 0.
			val itemsBefore = if (laidOutPrefetch) {
				Math.max(0, state.b() - maxPosition - 1)
			} else {
				Math.max(0, minPosition)
			}
			// Without fixLayoutEnd the count itself is the offset, with no size scaling.
			if (!fixLayoutEnd) {
				return itemsBefore
			}
			val laidOutArea = Math.abs(layoutState.b(endChild) - layoutState.d(startChild))
			val itemRange = Math.abs(
				h1_2.F(startChild)
					- h1_2.F(endChild)
			) + 1
			// This is the average size per item across the children. An area of 500 over F values
			// 10 and 14 (range 5) gives 100.0.
			val avgSizePerRow = laidOutArea.toFloat() / itemRange

			// Continuing that example, with itemsBefore 10, f() = 0 and d(startChild) = -40, the
			// result is round(10 * 100 + 40) = 1040.
			return Math.round(
				itemsBefore * avgSizePerRow
					+ (layoutState.f() - layoutState.d(startChild))
			)
		}

		/**
		 * Estimates the total scroll range from the average size of the children between
		 * `startChild` and `endChild`.
		 */
		@JvmStatic
		fun getItemExtent(
			state: u1_2,
			layoutState: r0_2,
			startChild: View?,
			endChild: View?,
			layoutManager: h1_2,
			fixLayoutEnd: Boolean
		): Int {
			// Like the other estimates, this returns 0 when there is nothing laid out or a child
			// is null.
			if (layoutManager.v() == 0 || state.b() == 0 || startChild == null || endChild == null) {
				return 0
			}
			if (!fixLayoutEnd) {
				// Without size information the item count is used.
				return state.b()
			}
			// Unlike getOffsetForPosition, this difference is used with its sign, not through
			// Math.abs.
			val laidOutArea = layoutState.b(endChild) - layoutState.d(startChild)
			val itemRange = Math.abs(
				h1_2.F(startChild)
					- h1_2.F(endChild)
			) + 1
			val avgSizePerRow = laidOutArea.toFloat() / itemRange

			// For example, an area of 500 across 5 items gives 100 per item; with state.b() = 50
			// the target is 5000. The result is cut toward zero, not rounded.
			val target = (avgSizePerRow * state.b())
			return target.toInt()
		}
		
		// Builds a new registry and fills it with a series of registry calls. Each call pairs
		// source and target classes with a decoder, encoder, factory or transcoder. Where one
		// source and target pair is registered more than once, the order of these calls sets the
		// order in which the entries are added. Some entries depend on the SDK level, on the build
		// fingerprint and on glideContext.h.
		@JvmStatic
		fun createGlideRegistry(
			glide: com.bumptech.glide.b_2,
			manifestModules: MutableList<OkHttpGlideModule>
		): com.bumptech.glide.g_2 {
			val bitmapPool = glide.a
			val glideContext = glide.c
			val context = glideContext.applicationContext
			val experiments = glideContext.h
			
			val registry = com.bumptech.glide.g_2()
			val defaultParser = HeaderParser()
			val headerParsers = registry.g
			// The header parser list of registry.g is changed only while holding its lock. The
			// default parser always goes in first; the EXIF parser is added after it only on SDK
			// 27 and higher.
			synchronized(headerParsers) {
				headerParsers.parsers.add(defaultParser)
			}
			val sdkInt = Build.VERSION.SDK_INT
			if (sdkInt >= 27) {
				val exifParser = ExifHeaderParser()
				val exifParsers = registry.g
				synchronized(exifParsers) {
					exifParsers.parsers.add(exifParser)
				}
			}
			
			val resources = context.resources
			val parsers = registry.e()
			val arrayPool = glide.d
			val byteBufferGifDecoder = GifBufferDecoder(context, parsers, bitmapPool, arrayPool)
			val parcelFileDecoder = com.bumptech.glide.load.resource.bitmap.b_2(bitmapPool, ModeHandler(6))
			val sampler = BitmapSampler(registry.e(), resources.displayMetrics, bitmapPool, arrayPool)
			
			val byteBufferBitmapDecoder: DataDecoder
			val streamBitmapDecoder: DataDecoder
			// The decoder pair chosen here is used again below, wrapped as a BitmapDrawable
			// decoder. This choice therefore decides how both Bitmap and BitmapDrawable are
			// decoded from ByteBuffer and InputStream.
			if (sdkInt >= 28 && experiments.a.containsKey(com.bumptech.glide.c_2::class.java)) {
				streamBitmapDecoder = PlatformDecoder(1)
				byteBufferBitmapDecoder = PlatformDecoder(0)
			} else {
				byteBufferBitmapDecoder = SamplerDecoder(sampler, 0)
				streamBitmapDecoder = AdapterDecoder(2, sampler, arrayPool)
			}
			
			// Animated images
			if (sdkInt >= 28) {
				// The same AnimatedImageSource setup is registered twice, with flag 1 for
				// InputStream and 0 for ByteBuffer, and both go to Drawable. This happens only on
				// SDK 28 and higher.
				registry.a(
					AnimatedDecoder(AnimatedImageSource(parsers, arrayPool, 0), 1),
					InputStream::class.java,
					Drawable::class.java,
					"Animation"
				)
				registry.a(
					AnimatedDecoder(AnimatedImageSource(parsers, arrayPool, 0), 0),
					ByteBuffer::class.java,
					Drawable::class.java,
					"Animation"
				)
			}
			
			val resourceDrawableDecoder = ResourceDrawableReader(context)
			val bitmapEncoder = BitmapWriter(arrayPool)
			val bitmapTranscoder = androidx.appcompat.app.h_2(Bitmap.CompressFormat.JPEG, 100)
			val gifTranscoder = ModeHandler(9)
			val contentResolver = context.contentResolver
			
			registry.b(ByteBuffer::class.java, BufferEncoder(28, null))
			registry.b(InputStream::class.java, ResourceAdapter(arrayPool, 4))
			
			// These two registrations use the decoders chosen above: ByteBuffer to Bitmap first,
			// then InputStream to Bitmap.
			registry.a(byteBufferBitmapDecoder, ByteBuffer::class.java, Bitmap::class.java, "Bitmap")
			registry.a(streamBitmapDecoder, InputStream::class.java, Bitmap::class.java, "Bitmap")
			
			val fingerprint = Build.FINGERPRINT
			// The ParcelFileDescriptor sampler decoder is left out when Build.FINGERPRINT is
			// exactly "robolectric". The same test at 544 leaves out one more component.
			if ("robolectric" != fingerprint) {
				registry.a(SamplerDecoder(sampler, 1), ParcelFileDescriptor::class.java, Bitmap::class.java, "Bitmap")
			}
			
			registry.a(
				com.bumptech.glide.load.resource.bitmap.b_2(bitmapPool, ModeHandler()),
				AssetFileDescriptor::class.java, Bitmap::class.java, "Bitmap"
			)
			registry.a(parcelFileDecoder, ParcelFileDescriptor::class.java, Bitmap::class.java, "Bitmap")
			val unitFactory = UnitLoaderFactory.instance
			registry.d(Bitmap::class.java, Bitmap::class.java, unitFactory)
			registry.a(PassThroughDecoder(0), Bitmap::class.java, Bitmap::class.java, "Bitmap")
			registry.c(Bitmap::class.java, bitmapEncoder)
			
			// Each BitmapDrawable decoder wraps one of the Bitmap decoders above, so a
			// BitmapDrawable goes through the same decoder as the Bitmap from that source.
			registry.a(
				AdapterDecoder(resources, byteBufferBitmapDecoder),
				ByteBuffer::class.java, BitmapDrawable::class.java, "BitmapDrawable"
			)
			registry.a(
				AdapterDecoder(resources, streamBitmapDecoder),
				InputStream::class.java, BitmapDrawable::class.java, "BitmapDrawable"
			)
			registry.a(
				AdapterDecoder(resources, parcelFileDecoder),
				ParcelFileDescriptor::class.java, BitmapDrawable::class.java, "BitmapDrawable"
			)
			registry.c(BitmapDrawable::class.java, CompositeEncoder(9, bitmapPool, bitmapEncoder))
			
			registry.a(
				GifStreamDecoder(parsers, byteBufferGifDecoder, arrayPool),
				InputStream::class.java, AnimatedGif::class.java, "Animation"
			)
			registry.a(
				byteBufferGifDecoder,
				ByteBuffer::class.java, AnimatedGif::class.java, "Animation"
			)
			registry.c(AnimatedGif::class.java, ModeHandler(8))
			
			registry.d(FrameSource::class.java, FrameSource::class.java, unitFactory)
			registry.a(
				FrameDecoder(bitmapPool),
				FrameSource::class.java, Bitmap::class.java, "Bitmap"
			)
			
			// Uri to Drawable and Uri to Bitmap both use resourceDrawableDecoder; the Bitmap path
			// wraps it with bitmapPool.
			registry.a(resourceDrawableDecoder, Uri::class.java, Drawable::class.java, "legacy_append")
			registry.a(AdapterDecoder(1, resourceDrawableDecoder, bitmapPool), Uri::class.java, Bitmap::class.java, "legacy_append")
			
			registry.h(BufferRewinderFactory())
			
			registry.d(File::class.java, ByteBuffer::class.java, LoaderFactory(2))
			registry.d(File::class.java, InputStream::class.java, FileLoaderFactory(1))
			registry.a(PassThroughDecoder(2), File::class.java, File::class.java, "legacy_append")
			registry.d(File::class.java, ParcelFileDescriptor::class.java, FileLoaderFactory(0))
			registry.d(File::class.java, File::class.java, unitFactory)
			
			registry.h(com.bumptech.glide.load.data.m_2(arrayPool))
			
			if ("robolectric" != fingerprint) {
				registry.h(com.bumptech.glide.load.data.h_2(1))
			}
			
			// Resource ids, as int and as Integer
			val resourceStreamFactory = ContextLoaderFactory(context, 2)
			val resourceFileFactory = ContextLoaderFactory(context, 0)
			val resourceDrawableFactory = ContextLoaderFactory(context, 1)
			// Kotlin's Int::class.java is the primitive int class and javaObjectType is the boxed
			// Integer class. Every resource-id factory is registered for both, so a model of
			// either class finds a match.
			val primitiveInt = Int::class.java
			registry.d(primitiveInt, InputStream::class.java, resourceStreamFactory)
			registry.d(Int::class.javaObjectType, InputStream::class.java, resourceStreamFactory)
			registry.d(primitiveInt, AssetFileDescriptor::class.java, resourceFileFactory)
			registry.d(Int::class.javaObjectType, AssetFileDescriptor::class.java, resourceFileFactory)
			registry.d(primitiveInt, Drawable::class.java, resourceDrawableFactory)
			registry.d(Int::class.javaObjectType, Drawable::class.java, resourceDrawableFactory)
			
			registry.d(
				Uri::class.java, InputStream::class.java,
				ContextLoaderFactory(context, 5)
			)
			
			registry.d(
				Uri::class.java, AssetFileDescriptor::class.java,
				ContextLoaderFactory(context, 4)
			)
			
			val resourceUriFactory = ResourceLoaderFactory(resources, 2)
			val resourceAssetFactory = ResourceLoaderFactory(resources, 0)
			val resourceInputFactory = ResourceLoaderFactory(resources, 1)
			registry.d(Int::class.javaObjectType, Uri::class.java, resourceUriFactory)
			registry.d(primitiveInt, Uri::class.java, resourceUriFactory)
			registry.d(Int::class.javaObjectType, AssetFileDescriptor::class.java, resourceAssetFactory)
			registry.d(primitiveInt, AssetFileDescriptor::class.java, resourceAssetFactory)
			registry.d(Int::class.javaObjectType, InputStream::class.java, resourceInputFactory)
			registry.d(primitiveInt, InputStream::class.java, resourceInputFactory)
			
			// Many entries map Uri to InputStream, coming from URL, asset, context, media store,
			// content and generic factories. They are added in the order written here.
			registry.d(String::class.java, InputStream::class.java, UrlLoaderFactory(1))
			registry.d(Uri::class.java, InputStream::class.java, UrlLoaderFactory(1))
			
			registry.d(String::class.java, InputStream::class.java, LoaderFactory(5))
			registry.d(String::class.java, ParcelFileDescriptor::class.java, LoaderFactory(4))
			registry.d(String::class.java, AssetFileDescriptor::class.java, LoaderFactory(3))
			
			registry.d(
				Uri::class.java, InputStream::class.java,
				AssetLoaderFactory(context.assets, 1)
			)
			registry.d(
				Uri::class.java, AssetFileDescriptor::class.java,
				AssetLoaderFactory(context.assets, 0)
			)
			
			registry.d(
				Uri::class.java, InputStream::class.java,
				ContextLoaderFactory(context, 6)
			)
			registry.d(
				Uri::class.java, InputStream::class.java,
				ContextLoaderFactory(context, 7)
			)
			
			// The two media store factories are added only on SDK 29 and higher. On lower levels,
			// Uri sources use only the other factories.
			if (sdkInt >= 29) {
				registry.d(
					Uri::class.java,
					InputStream::class.java,
					MediaStoreLoaderFactory(context, 1)
				)
				
				registry.d(
					Uri::class.java, ParcelFileDescriptor::class.java,
					MediaStoreLoaderFactory(context, 0)
				)
			}
			
			registry.d(
				Uri::class.java, InputStream::class.java,
				ContentLoaderFactory(contentResolver, 2)
			)
			
			registry.d(
				Uri::class.java, ParcelFileDescriptor::class.java,
				ContentLoaderFactory(contentResolver, 1)
			)
			
			registry.d(
				Uri::class.java, AssetFileDescriptor::class.java,
				ContentLoaderFactory(contentResolver, 0)
			)
			
			registry.d(
				Uri::class.java, InputStream::class.java,
				LoaderFactory(6)
			)
			
			registry.d(
				URL::class.java, InputStream::class.java,
				LoaderFactory(7)
			)
			
			registry.d(
				Uri::class.java, File::class.java,
				ContextLoaderFactory(context, 3)
			)
			
			registry.d(UrlModel::class.java, InputStream::class.java, UrlLoaderFactory(2))
			
			registry.d(ByteArray::class.java, ByteBuffer::class.java, LoaderFactory(0))
			registry.d(ByteArray::class.java, InputStream::class.java, LoaderFactory(1))
			
			registry.d(Uri::class.java, Uri::class.java, unitFactory)
			
			registry.d(Drawable::class.java, Drawable::class.java, unitFactory)
			registry.a(PassThroughDecoder(1), Drawable::class.java, Drawable::class.java, "legacy_append")
			
			registry.i(
				Bitmap::class.java, BitmapDrawable::class.java,
				ResourceAdapter(resources)
			)
			
			registry.i(Bitmap::class.java, ByteArray::class.java, bitmapTranscoder)
			registry.i(
				Drawable::class.java,
				ByteArray::class.java,
				CompositeTranscoder(bitmapPool, bitmapTranscoder, gifTranscoder, 5)
			)
			
			registry.i(AnimatedGif::class.java, ByteArray::class.java, gifTranscoder)
			
			// This third bitmap decoder variant, with mode 4, is added last for ByteBuffer, both
			// as a Bitmap and, wrapped, as a BitmapDrawable.
			val byteBufferFileDecoder = com.bumptech.glide.load.resource.bitmap.b_2(bitmapPool, ModeHandler(4))
			registry.a(byteBufferFileDecoder, ByteBuffer::class.java, Bitmap::class.java, "legacy_append")
			
			registry.a(
				AdapterDecoder(resources, byteBufferFileDecoder),
				ByteBuffer::class.java, BitmapDrawable::class.java, "legacy_append"
			)
			
			// Each module triggers the same registry.j call. An AbstractMethodError raised there
			// becomes an IllegalStateException whose message names that module's class. An empty
			// list makes no calls.
			for (glideModule in manifestModules) {
				try {
					registry.j(UrlLoaderFactory(0))
				} catch (e: AbstractMethodError) {
					throw IllegalStateException(
						"Attempting to register a Glide v3 module. If you see this, you or one of your" +
							" dependencies may be including Glide v3 even though you're using Glide v4." +
							" You'll need to find and remove (or update) the offending dependency." +
							" The v3 module name is: " + glideModule.javaClass.name,
						e
					)
				}
			}
			
			// The registry is returned without being stored anywhere, so every call builds a fresh
			// one.
			return registry
		}
		
		// Checks the name, then hands the context, class and name to DatabaseBuilder unchanged.
		@JvmStatic
		fun buildDatabase(
			context: Context,
			klass: Class<*>,
			name: String,
		): DatabaseBuilder
		{
			// isNotBlank rejects both the empty string and names made only of whitespace, throwing
			// IllegalArgumentException.
			require(name.isNotBlank()) {
				"Cannot build a database with null or empty name. If you are trying to create an in " +
					"memory database, use Room.inMemoryDatabaseBuilder"
			}

			return DatabaseBuilder(
				context,
				klass,
				name,
			)
		}

		// A cubic ease-in-out curve. It uses end as the total time and start as the distance
		// covered, and the output begins at 0. At timePast 0 it returns 0, at half of end it
		// returns start / 2, and at end it returns start.
		@JvmStatic
		fun easeInOutCubic(timePast: Float, start: Float, end: Float): Float
		{
			var point = timePast
			val totalTime = end
			var totalDistance = start
			
			// Time is scaled so the first half runs from 0 to 1. With end = 1 and timePast = 0.25
			// the scaled time is 0.5, and the first branch gives (start / 2) * 0.125. An end of 0
			// makes the scaled time infinite or NaN rather than throwing.
			point = point / (totalTime / 2f)
			totalDistance /= 2f
			return if (point < 1f)
			{
				totalDistance * point * point * point + 0f
			} else
			{
				// The second half shifts the scaled time to the range -1..0, so the curve slows
				// down toward start.
				point -= 2f
				totalDistance * (point * point * point + 2f) + 0f
			}
		}
		
		// Only spec.a and spec.t go into the key; no other field of the spec is carried over.
		@JvmStatic
		fun toWorkInfo(spec: WorkSpec) = WorkSpecKey(spec.a, spec.t)
		
		// Lists launchable apps other than this one, as AppInfo entries with a null drawable.
		// First it queries launcher activities. Only when that yields fewer than 5 entries does it
		// also scan installed applications that have a launch intent. seenPackages keeps each
		// package to one entry across both passes.
		@JvmStatic
		fun getLaunchableApps(context: Context): List<app.lockdown.AppInfo>
		{
			val packageManager = context.packageManager
			val appList = mutableListOf<app.lockdown.AppInfo>()
			
			// 用于去重的Set
			val seenPackages = mutableSetOf<String>()
			
			try
			{
				// 使用Intent查询具有LAUNCHER类别的应用
				val launcherIntent = Intent(Intent.ACTION_MAIN, null)
				launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER)
				
				// 查询所有可启动的Activity
				val resolveInfos = packageManager.queryIntentActivities(launcherIntent, 0)
				
				resolveInfos.size
				
				for (resolveInfo in resolveInfos)
				{
					val packageName = resolveInfo.activityInfo.packageName
					
					// 跳过本应用自身
					if (packageName == context.packageName)
					{
						continue
					}
					
					// 去重：每个包名只添加一次
					if (seenPackages.add(packageName))
					{
						// In this pass the package is marked seen before its entry is built. If
						// building fails, it is still skipped by the second pass.
						try
						{
							appList.add(
								buildAppEntry(
									packageName,
									try { resolveInfo.loadLabel(packageManager).toString() } catch (_: Exception) { resolveInfo.activityInfo.packageName },
									resolveInfo.activityInfo.applicationInfo,
									null
								)
							)
						}
						catch (e: Exception)
						{
							android.util.Log.e("AppInfoUtils", "\u521b\u5efa\u5e94\u7528\u4fe1\u606f\u5931\u8d25: $packageName", e)
						}
					}
				}
				
				// 备用方法：使用getInstalledApplications查询更多应用
				if (appList.size < 5)
				{
					// A failure in this whole second pass is logged and leaves the entries from
					// the first pass in place.
					try
					{
						val flags = PackageManager.GET_META_DATA
						val installedApps = packageManager.getInstalledApplications(flags)
						
						installedApps.size
						
						for (appInfo in installedApps)
						{
							// 跳过本应用自身
							if (appInfo.packageName == context.packageName)
							{
								continue
							}
							
							// 去重
							if (seenPackages.contains(appInfo.packageName))
							{
								continue
							}
							
							// 只保留可启动的应用
							if (packageManager.getLaunchIntentForPackage(appInfo.packageName) != null)
							{
								try
								{
									appList.add(
										buildAppEntry(
											appInfo.packageName,
											try { packageManager.getApplicationLabel(appInfo).toString() } catch (_: Exception) { appInfo.packageName },
											appInfo,
											null
										)
									)
									// Here the package is marked seen only after its entry is
									// added. A failure leaves it unmarked, but it is not visited
									// again in this loop.
									seenPackages.add(appInfo.packageName)
								}
								catch (e: Exception)
								{
									android.util.Log.e("AppInfoUtils", "\u521b\u5efa\u5e94\u7528\u4fe1\u606f\u5931\u8d25: ${appInfo.packageName}", e)
								}
							}
						}
					}
					catch (e: Exception)
					{
						android.util.Log.e("AppInfoUtils", "\u5907\u7528\u65b9\u6cd5\u83b7\u53d6\u5e94\u7528\u5217\u8868\u5931\u8d25", e)
					}
				}
				
				appList.size
			}
			catch (e: Exception)
			{
				// An exception from the first query is logged, and whatever entries were collected
				// up to that point are still sorted and returned.
				android.util.Log.e("AppInfoUtils", "\u83b7\u53d6\u5e94\u7528\u5217\u8868\u5931\u8d25", e)
			}
			
			// The result is a new sorted list; appList itself stays unsorted.
			return appList.sortedWith(FocusSourceComparator(7))
		}
		
		// Tries three ways in turn: the exact name, then the name wrapped in backticks, then, on
		// SDK 25 or lower only, a column name with a table prefix. If none matches it throws
		// IllegalArgumentException listing the cursor's columns.
		@JvmStatic
		fun getColumnIndexOrThrow(c: Cursor, name: String): Int
		{
			val index = c.getColumnIndex(name)
			if (index >= 0)
			{
				return index
			}
			val indexRawName = c.getColumnIndex("`$name`")
			if (indexRawName >= 0)
			{
				return indexRawName
			}
			var relaxedIndex = -1
			// An empty name skips the prefix search, so it always falls through to the exception.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1 && name.isNotEmpty())
			{
				val columnNames: Array<out String> = c.columnNames
				// The cursor may return the column with a table prefix, e.g. "book.name" or "`book.name`".
				relaxedIndex = columnNames.indexOfFirst {
					// For name "title", a column "book.title" matches. Its length 10 is at least 5
					// + 2, and it ends with ".title". A column "`book.title`" matches through the
					// backtick form. The first matching column wins.
					it.length >= name.length + 2 && (it.endsWith(".$name") || it[0] == '`' && it
						.endsWith(".$name`"))
				}
			}
			// If reading columnNames itself fails, the message says "unknown" instead of hiding
			// the original error.
			require(relaxedIndex >= 0) {
				val names: String = try
				{
					c.columnNames.joinToString(", ")
				} catch (e: Exception)
				{
					"unknown"
				}
				"column '$name' does not exist. Available columns: $names"
			}
			return relaxedIndex
		}
		
		// Returns the four corners as x,y pairs in the order top-left, top-right, bottom-right,
		// bottom-left, which is 8 floats in all.
		@JvmStatic
		fun rectToPoints(rectF: RectF): FloatArray
		{
			val points = FloatArray(8)
			points[0] = rectF.left
			points[1] = rectF.top
			points[2] = rectF.right
			points[3] = rectF.top
			points[4] = rectF.right
			points[5] = rectF.bottom
			points[6] = rectF.left
			points[7] = rectF.bottom
			return points
		}
		
		// Either end may be null: both null gives two null texts, and a single date is formatted
		// alone through formatSingleDate. When both are set, the two years are compared with each
		// other and with currentYear, which is read from h0_2.f().
		@JvmStatic
		fun formatDateRange(startMillis: Long?, endMillis: Long?): TextPair
		{
			if (startMillis == null && endMillis == null)
			{
				return TextPair(null, null)
			}
			else if (startMillis == null)
			{
				val endStr = formatSingleDate(endMillis!!)
				return TextPair(null, endStr)
			}
			else if (endMillis == null)
			{
				val startStr = formatSingleDate(startMillis)
				return TextPair(startStr, null)
			}
			
			// Each year is read from its own object returned by h0_2.g(null), with timeInMillis
			// set first.
			val currentYear = h0_2.f().get(Calendar.YEAR)

			val startYear = h0_2.g(null).apply {
				timeInMillis = startMillis
			}.get(Calendar.YEAR)


			val endYear = h0_2.g(null).apply {
				timeInMillis = endMillis
			}.get(Calendar.YEAR)


			// Two dates in the same year show the start without a year; the end shows a year only
			// when that year is not currentYear. Dates in different years both show a year. For
			// example, a range inside the current year gives two month-day texts, and a range
			// across two years gives two texts with years.
			return TextPair(
				when
				{
					startYear == endYear -> if (startYear == currentYear)
					{
						formatMonthDay(startMillis, Locale.getDefault())
					}
					else
					{
						formatMonthDay(startMillis, Locale.getDefault())
					}

					else -> formatDateWithYear(startMillis, Locale.getDefault())
				},
				when
				{
					startYear == endYear -> if (endYear == currentYear)
					{
						formatMonthDay(endMillis, Locale.getDefault())
					}
					else
					{
						// with year
						formatDateWithYear(endMillis, Locale.getDefault())
					}
					else -> formatDateWithYear(endMillis, Locale.getDefault())
				}
			)
		}
		
		// Leaves out the year only when the date falls in currentYear, which is read from
		// h0_2.f().
		@JvmStatic
		fun formatSingleDate(millis: Long): String
		{
			val currentYear = h0_2.f().get(Calendar.YEAR)

			val year = h0_2.g(null).apply {
				timeInMillis = millis
			}.get(Calendar.YEAR)

			return when
			{
				year == currentYear -> formatMonthDay(millis, Locale.getDefault())
				else -> formatDateWithYear(millis, Locale.getDefault())
			}
		}
		
		// Passes the pattern "yMMMd", which includes the year field, and the locale to h0_2.b,
		// then formats the millis as a Date.
		@JvmStatic
		fun formatDateWithYear(millis: Long, locale: Locale): String
		{
			val pattern = h0_2.b("yMMMd", locale)
			return pattern.format(Date(millis))
		}
		
		// The same as formatDateWithYear, but with the pattern "MMMd", which has no year field.
		@JvmStatic
		fun formatMonthDay(millis: Long, locale: Locale): String
		{
			val pattern = h0_2.b("MMMd", locale)
			return pattern.format(Date(millis))
		}

		// Each call runs a full getLaunchableApps scan. It keeps only the entries whose
		// isSystemApp is true, in their sorted order.
		@JvmStatic
		fun getEnabledApps(context: Context): ArrayList<app.lockdown.AppInfo>
		{
			val allApps = getLaunchableApps(context)
			val enabledApps = allApps.filter { it.isSystemApp }
			return ArrayList(enabledApps).also { it.size }
		}

		// The opposite filter to getEnabledApps: it keeps the entries whose isSystemApp is false
		// and also runs its own full scan.
		@JvmStatic
		fun getDisabledApps(context: Context): ArrayList<app.lockdown.AppInfo>
		{
			val allApps = getLaunchableApps(context)
			val disabledApps = allApps.filter { !it.isSystemApp }
			return ArrayList(disabledApps).also { it.size }
		}
	}
}
