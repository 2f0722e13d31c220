/*
 * Wraps three untyped fields whose meaning depends on which constructor ran, so one class serves
 * as a styled-attribute reader, an input-content handle, an image source for header parsing and
 * decoding, and a database-backed holder. Built with a Context and TypedArray, the getters read
 * attributes from data and resolve resources against owner, and aux lazily holds a TypedValue for
 * font loading. Built with two Uris and a ClipDescription, getUri, getDescription and getSourceUri
 * return them. Built with a descriptor, list and BufferPool, getImageType, getOrientation and
 * decode read the file through aux. Each method casts fields to its own constructor's types, so
 * calling it on an instance built another way can throw ClassCastException.
 */
package app.todo.dao;

import android.content.ClipDescription;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.TypedValue;

import app.keyboard.InputContentHandle;
import image.ImageInput;
import header.DescriptorReader;
import pool.BufferPool;
import resources.FontResources;
import service.ColorCompat;
import storage.EntityAdapter;
import storage.SqlStatement;

import com.bumptech.glide.load.ImageHeaderParser$ImageType;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.landevia.todo.database.AppDatabase;

import java.io.IOException;
import java.util.List;

public final class StyledAttributes implements InputContentHandle, ImageInput, com.google.gson.internal.h_2 {

  /**
   * Holds the TypedArray, ClipDescription, list or EntityAdapter, depending on the constructor.
   */
  public final Object data;
  public final Object owner;
  /**
   * Not final because getFont fills it on first use; it holds the source Uri, the
   * ParcelFileDescriptorRewinder, a SqlStatement or a TypedValue.
   */
  public Object aux;

  public StyledAttributes(Context context, TypedArray typedArray) {
    this.owner = context;
    this.data = typedArray;
  }

  public StyledAttributes(Object uri, Object clipDescription, Object uri2){
    this.owner = uri;
    this.data = clipDescription;
    this.aux = uri2;
  }

  /**
   * Keeps the database in owner and creates an EntityAdapter and a SqlStatement, each bound to
   * this instance and the database.
   */
  public StyledAttributes(AppDatabase database) {
    super();
    this.owner = database;
    data= new EntityAdapter(this, database, 17);
    aux = new SqlStatement(this, database, 1);
  }

  /**
   * Passes the fourth argument as defStyleAttr with defStyleRes 0; the returned instance owns the
   * TypedArray, and recycle2 must run once reading is done.
   */
  public static StyledAttributes obtain(Context context, AttributeSet attributeSet, int[] attrs, int firstBaselineToTopHeight) {
    return new StyledAttributes(context, context.obtainStyledAttributes(attributeSet, attrs, firstBaselineToTopHeight, 0));
  }

  public final boolean getBoolean2(int index, boolean defValue) {
    return ((TypedArray) this.data).getBoolean(index, defValue);
  }

  /**
   * A resource reference is looked up through ColorCompat with the owner context; a plain color
   * value, a zero id or a null lookup falls back to the TypedArray's own getColorStateList.
   */
  public final ColorStateList getColorStateList2(int index) {
    if (((TypedArray) this.data).hasValue(index)) {
      int resourceId = ((TypedArray) this.data).getResourceId(index, 0);
      if (resourceId != 0) {
        ColorStateList list = ColorCompat.getColorStateList((Context) this.owner, resourceId);
        if (list != null) {
          return list;
        }
      }
    }
    return ((TypedArray) this.data).getColorStateList(index);
  }

  public final int getDimensionPixelOffset2(int index, int defValue) {
    return ((TypedArray) this.data).getDimensionPixelOffset(index, defValue);
  }

  public final int getDimensionPixelSize2(int index, int defValue) {
    return ((TypedArray) this.data).getDimensionPixelSize(index, defValue);
  }

  /**
   * Follows the same order as getColorStateList2: a non-zero resource id goes through x with the
   * owner context, and anything else goes through TypedArray.getDrawable.
   */
  public final Drawable getDrawable2(int index) {
    if (((TypedArray) this.data).hasValue(index)) {
      int resourceId = ((TypedArray) this.data).getResourceId(index, 0);
      if (resourceId != 0) {
        return com.bumptech.glide.d_2.x((Context) this.owner, resourceId);
      }
    }
    return ((TypedArray) this.data).getDrawable(index);
  }

  /**
   * Unlike getDrawable2, returns null when the attribute is missing or is not a resource
   * reference; the lookup runs while holding the lock on the instance returned by x_2.a().
   */
  public final Drawable getAppCompatDrawable(int index) {
    if (((TypedArray) this.data).hasValue(index)) {
      int resourceId = ((TypedArray) this.data).getResourceId(index, 0);
      if (resourceId != 0) {
        androidx.appcompat.widget.x_2 cache = androidx.appcompat.widget.x_2.a();
        Context context = (Context) this.owner;
        synchronized (cache) {
          return cache.a.f(context, resourceId, true);
        }
      }
    }
    return null;
  }

  /**
   * Returns null for a zero resource id or a restricted context; otherwise it loads the font
   * through FontResources with the requested style and callback.
   */
  public final Typeface getFont(int index, int style, androidx.appcompat.widget.w0_2 fontCallback) {
    int resourceId = ((TypedArray) this.data).getResourceId(index, 0);
    if (resourceId == 0) {
      return null;
    }
    // One TypedValue is created on the first call and reused by later calls on this instance.
    if (this.aux== null) {
      this.aux = new TypedValue();
    }
    Context context = (Context) this.owner;
    TypedValue value = (TypedValue) this.aux;
    ThreadLocal typedValueCache = FontResources.typedValueCache;
    // restricted contexts cannot load font resources
    return !context.isRestricted() ? FontResources.loadFont(context, resourceId, value, style, fontCallback, true, false) : null;
  }

  public final int getInt2(int index, int defValue) {
    return ((TypedArray) this.data).getInt(index, defValue);
  }

  public final int getResourceId2(int index, int defValue) {
    return ((TypedArray) this.data).getResourceId(index, defValue);
  }

  public final String getString2(int index) {
    return ((TypedArray) this.data).getString(index);
  }

  public final CharSequence getText2(int index) {
    return ((TypedArray) this.data).getText(index);
  }

  public final boolean hasValue2(int index) {
    return ((TypedArray) this.data).hasValue(index);
  }

  /**
   * After this the TypedArray must not be read, so every TypedArray-backed getter on this instance
   * becomes unusable.
   */
  public final void recycle2() {
    ((TypedArray) this.data).recycle();
  }

    @Override
    public final Object i() {
        androidx.activity.h_2.B(this.owner);
        throw null;
    }

    @Override
    public final ImageHeaderParser$ImageType getImageType() throws IOException {
        // A new DescriptorReader over the rewinder in aux and the pool in owner is built for each
        // call and passed along with the list in data.
        return com.bumptech.glide.c_2.O(
                (List) this.data,
                new DescriptorReader((ParcelFileDescriptorRewinder)this.aux, (BufferPool)this.owner));
    }

    @Override
    public final int getOrientation() throws IOException {
        return com.bumptech.glide.c_2.J(
                (List) this.data,
                new DescriptorReader((ParcelFileDescriptorRewinder)this.aux, (BufferPool)this.owner));

    }

    @Override
    public final void reset() {
    }
    @Override
    public final void release() {
    }

    @Override
    public final Object getContentInfo() {
        return null;
    }

    @Override
    public final Uri getUri() {
        return  (Uri)this.owner;
    }

    @Override
    public final ClipDescription getDescription(){return (ClipDescription)this.data;}

    @Override
    public final Uri getSourceUri(){
        return (Uri) this.aux;
    }

    /**
     * Decodes straight from the file descriptor returned by the rewinder's b, passing no padding
     * rect and the caller's options.
     */
    @Override
    public final Bitmap decode( BitmapFactory.Options options) {
        return BitmapFactory.decodeFileDescriptor(
                ((ParcelFileDescriptorRewinder)this.aux).b().getFileDescriptor(), null, options);
    }

    /**
     * Checks pool and list for null before they are assigned and before the rewinder is built, so
     * a null argument fails the constructor; the descriptor itself is not checked here.
     */
    public StyledAttributes(ParcelFileDescriptor descriptor, List list, BufferPool pool) {
        if (pool == null) {
            throw new NullPointerException("Argument must not be null");
        }
        this.owner = pool;
        if (list == null) {
            throw new NullPointerException("Argument must not be null");
        }
        this.data = list;
        aux = new ParcelFileDescriptorRewinder(descriptor);
    }
}
