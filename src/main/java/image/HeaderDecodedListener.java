/*
 * Configures an ImageDecoder once the image header is known, using decode format, scale
 * calculator, hardware flag and colour preference read from the options when the listener is
 * built. The header callback chooses between two decoder settings, may add an RGB_565 request,
 * sets a target size from a scale factor and may pick a target colour space.
 */
package image;

import android.graphics.ColorSpace;
import android.graphics.ImageDecoder;
import android.os.Build;
import android.util.Log;
import android.util.Size;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.PreferredColorSpace;

import load.OptionKey;
import load.Options;

import bitmap.ScaleCalculator;
import bitmap.DecodeOptions;
import bitmap.DownsampleStrategy;

public final class HeaderDecodedListener implements ImageDecoder.OnHeaderDecodedListener {
    public final DownsampleStrategy strategy = DownsampleStrategy.getInstance();
    public final PreferredColorSpace colorSpace;
    public final boolean hardwareAllowed;
    public final ScaleCalculator sizeStrategy;
    public final DecodeFormat decodeFormat;
    public final int targetHeight;
    public final int targetWidth;

    public HeaderDecodedListener(int width, int height, Options options) {
        this.targetWidth = width;
        this.targetHeight = height;
        this.decodeFormat = (DecodeFormat)options.get(DecodeOptions.DECODE_FORMAT);
        var scale = (ScaleCalculator)options.get(ScaleCalculator.OPTION);
        this.sizeStrategy = scale;
        OptionKey hardwareKey = DecodeOptions.ALLOW_HARDWARE_CONFIG;
        // A missing option counts as false; without the null check, unboxing a null Boolean would
        // throw.
        this.hardwareAllowed = options.get(hardwareKey) != null && (Boolean)options.get(hardwareKey);
        this.colorSpace = (PreferredColorSpace)options.get(DecodeOptions.PREFERRED_COLOR_SPACE);
    }

    public final void onHeaderDecoded(ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source source) {
        // The raw target size is passed here, before Integer.MIN_VALUE is replaced by the image's
        // size.
        if (this.strategy.isHardwareConfigAllowed(this.targetWidth, this.targetHeight, this.hardwareAllowed, false)) {
            androidx.emoji2.text.b_2.p(decoder);
        } else {
            androidx.emoji2.text.b_2.B(decoder);
        }

        // Only PREFER_RGB_565 triggers this extra call; other formats skip it.
        if (this.decodeFormat == DecodeFormat.PREFER_RGB_565) {
            androidx.emoji2.text.b_2.D(decoder);
        }

        decoder.setOnPartialImageListener(new PartialImageListener());
        Size size = info.getSize();
        // Integer.MIN_VALUE stands for the image's own dimension
        int width = this.targetWidth;
        if (width == Integer.MIN_VALUE) {
            width = size.getWidth();
        }

        int height = this.targetHeight;
        if (height == Integer.MIN_VALUE) {
            height = size.getHeight();
        }

        // Example: a 4000x3000 image with a factor of 0.25 rounds to a 1000x750 target, so the
        // aspect ratio is kept up to rounding.
        float scaleFactor = this.sizeStrategy.getScaleFactor(size.getWidth(), size.getHeight(), width, height);
        int requiredWidth = Math.round((float)size.getWidth() * scaleFactor);
        int requiredHeight = Math.round((float)size.getHeight() * scaleFactor);
        if (Log.isLoggable("ImageDecoder", 2)) {
            size.getWidth();
            size.getHeight();
        }

        decoder.setTargetSize(requiredWidth, requiredHeight);
        PreferredColorSpace colorSpace = this.colorSpace;
        if (colorSpace != null) {
            // From API 28, Display P3 is used only when it is preferred and the source reports a
            // non-null wide-gamut space; otherwise sRGB is used.
            if (Build.VERSION.SDK_INT >= 28) {
                var selectedSpace = colorSpace == PreferredColorSpace.DISPLAY_P3 && info.getColorSpace() != null && info.getColorSpace().isWideGamut() ? ColorSpace.Named.DISPLAY_P3 : ColorSpace.Named.SRGB;
                decoder.setTargetColorSpace(ColorSpace.get(selectedSpace));
            } else if (Build.VERSION.SDK_INT >= 26) {
                decoder.setTargetColorSpace(ColorSpace.get(ColorSpace.Named.SRGB));
            }
        }
    }
}
