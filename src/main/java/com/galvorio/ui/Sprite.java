/*
 * Image widget showing one of three sources inside a RoundedFrame: a drawable resource, an SVG
 * from the raw resources, or Base64-encoded image data. Only one of the ImageView and SVGImageView
 * is attached at a time, and svgMode tells onLayout which one to size. setImage picks the source
 * from the string and records it in fileName or encoded for getText. It sets the widget size from
 * the image's intrinsic size scaled by the screen width ratio, and onLayout then fits the active
 * view to the container.
 */
package com.galvorio.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;

public class Sprite extends Widget {

    private RoundedFrame container;
    private ImageView imageView;
    private com.caverock.androidsvg.SVGImageView svgView;
    private String fileName;
    private String encoded;
    private boolean svgMode;


    @Override
    public View createView() {
        return container;
    }

    public void setBitmap(Bitmap bitmap) {
        // Clearing both source fields makes getText re-encode this bitmap instead of returning an
        // earlier name or string.
        encoded = null;
        fileName = null;
        showImageView();
        imageView.setImageBitmap(bitmap);
        Size iconSize = new Size();
        // Size is the drawable's intrinsic size times the width ratio, rounded.
        iconSize.width = Math.round(imageView.getDrawable().getIntrinsicWidth() * AppHelper.getWidthRatio());
        iconSize.height = Math.round(imageView.getDrawable().getIntrinsicHeight() * AppHelper.getWidthRatio());
        this.setSize(iconSize);
    }

    @Override
    public void setText(String text) {
        setImage(text);
    }

    @Override
    public String getText() {
        String text;
        if(fileName != null) {
            text = fileName;
        } else if(encoded != null) {
            text = encoded;
        } else {
            text = "";
            // Re-encodes the shown bitmap as JPEG at quality 50; a missing drawable or one that is
            // not a BitmapDrawable throws, and that exception is swallowed so the result stays "".
            try {
                Bitmap bitmap = ((BitmapDrawable)imageView.getDrawable()).getBitmap();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
                byte[] bytes = bos.toByteArray();
                text = Base64.encodeToString(bytes, Base64.DEFAULT);
            } catch(Exception e) {}
        }
        return text;
    }

    @Override
    protected void init() {
        svgMode = false;
        container = new RoundedFrame(host.getActivity());
    }

    // Colours the shown image, whether a drawable or an svg.
    public void setTint(ColorValue colour) {
        if(imageView != null) {
            imageView.setColorFilter(colour.getArgb());
        }
        if(svgView != null) {
            svgView.setColorFilter(colour.getArgb());
        }
    }

    // Accepts a file name (drawable or raw svg) or Base64-encoded image data.
    public void setImage(String source) {
        encoded = null;
        fileName = null;
        Size iconSize = new Size();
        // An empty source keeps the current view but clears the recorded source and applies a
        // freshly constructed Size.
        if(!source.isEmpty()) {
            if(source.contains(".")) {
                // The extension is the text between the first and second dot, matched
                // case-sensitively, so "icon.svg" loads as SVG while "a.b.svg" or "icon.SVG" take
                // the drawable route.
                String ext = source.split("\\.")[1];
                if("svg".equals(ext)) {
                    loadSvg(source);
                    // Keeps the size loadSvg set.
                    iconSize = getSize();
                } else {
                    fileName = source;
                    showImageView();
                    float ratio = 1.0f;
                    String filePart = source.split("\\.")[0];
                    if(filePart.endsWith("@2x")) {
                        filePart = filePart.replace("@", "_");
                        ratio = 0.5f;
                    }
                    int id = AppHelper.getActivity().getResources().getIdentifier(filePart, "drawable", AppHelper.getActivity().getPackageName());
                    imageView.setImageResource(id);
                    // getIdentifier returns 0 for an unknown name, which leaves no drawable and
                    // leads to this exception.
                    if(imageView.getDrawable() == null) {
                        throw new RuntimeException("Image file '" + source + "' does not exist.");
                    }
                    // Example: a drawable 200 pixels wide with width ratio 1.5 and the @2x ratio
                    // 0.5 gets width 150.
                    iconSize.width = Math.round(imageView.getDrawable().getIntrinsicWidth() *
                                                    AppHelper.getWidthRatio() * ratio);
                    iconSize.height = Math.round(imageView.getDrawable().getIntrinsicHeight() *
                                                    AppHelper.getWidthRatio() * ratio);
                }
            } else {
                iconSize = decodeBase64(source);
                // encoded is set after decodeBase64 because its setBitmap call clears it.
                encoded = source;
            }
        }
        this.setSize(iconSize);
    }

    @Override
    protected void onLayout() {
        if(svgMode) {
            // The SVG view is 0×0 after loadSvg, so the first pass gives it the container's size;
            // later passes scale it to the container's longer side and centre it.
            Size containerSize = new Size(container.getLayoutParams().width, container.getLayoutParams().height);
            Size svgSize = new Size(svgView.getLayoutParams().width, svgView.getLayoutParams().height);
            if(svgSize.width <= 0 || svgSize.height <= 0) {
                svgView.getLayoutParams().width = container.getLayoutParams().width;
                svgView.getLayoutParams().height = container.getLayoutParams().height;
            } else {
                float ratio;
                // Example: container 300×200 and SVG 100×100 give ratio 3 and a 300×300 SVG at y
                // -50, overflowing top and bottom equally.
                if(containerSize.width > containerSize.height) {
                    ratio = containerSize.width / svgSize.width;
                    svgSize.width = containerSize.width;
                    svgSize.height *= ratio;
                } else {
                    ratio = containerSize.height / svgSize.height;
                    svgSize.width *= ratio;
                    svgSize.height = containerSize.height;
                }
                svgView.getLayoutParams().width = Math.round(svgSize.width);
                svgView.getLayoutParams().height = Math.round(svgSize.height);
                svgView.setX((containerSize.width - svgSize.width) / 2.0f);
                svgView.setY((containerSize.height - svgSize.height) / 2.0f);
            }
        } else if(imageView != null) {
            imageView.getLayoutParams().width = container.getLayoutParams().width;
            imageView.getLayoutParams().height = container.getLayoutParams().height;
        }
    }

    private Size decodeBase64(String source) {
        Size iconSize = new Size();
        byte[] decodedBytes = Base64.decode(source, Base64.DEFAULT);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length, options);
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        iconSize.width = imageWidth * AppHelper.getWidthRatio();
        iconSize.height = imageHeight * AppHelper.getWidthRatio();
        // Sampling can only grow when the width ratio shrinks the image, and each doubling halves
        // the decoded size. Example: 800×600 at ratio 0.25 targets 200×150; halves 400 and 300
        // both exceed that at sample 1, so sample becomes 2, then 200 is not above 200 and the
        // loop stops, decoding 400×300.
        int sampleSize = 1;
        if (imageHeight > Math.round(iconSize.height) || imageWidth > Math.round(iconSize.width)) {
            final int halfHeight = imageHeight / 2;
            final int halfWidth = imageWidth / 2;
            while ((halfHeight / sampleSize) > Math.round(iconSize.height)
                    && (halfWidth / sampleSize) > Math.round(iconSize.width)) {
                sampleSize *= 2;
            }
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        // setBitmap sets its own size, but setImage then applies the unrounded size returned here.
        this.setBitmap(BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length, options));
        return iconSize;
    }

    /**
     * Switching to a drawable or Base64 image detaches any SVG view; the image view is created
     * once and reused.
     */
    private void showImageView() {
        svgMode = false;
        if(svgView != null) {
            container.removeView(svgView);
        }
        if(imageView == null) {
            imageView = new ImageView(host.getActivity());
            imageView.setPadding(0, 0, 0, 0);
            // A fresh image view is 0×0; onLayout stretches it to the container, and FIT_XY fills
            // it without keeping proportions.
            FrameLayout.LayoutParams wrapParams = new FrameLayout.LayoutParams(0, 0);
            imageView.setLayoutParams(wrapParams);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        // Adding only when unattached avoids the IllegalStateException that addView throws for a
        // view that already has a parent.
        if(imageView.getParent() == null) {
            container.addView(imageView);
        }
    }

    /**
     * Switching to SVG detaches any image view. The SVG view is created once and reused. The
     * resource is looked up in "raw" by the name before the first dot, and SVGParseException is
     * rethrown unchecked.
     */
    private void loadSvg(String source) {
        svgMode = true;
        fileName = source;
        if(imageView != null) {
            container.removeView(imageView);
        }
        if(svgView == null) {
            svgView = new com.caverock.androidsvg.SVGImageView(host.getActivity());
            svgView.setPadding(0, 0, 0, 0);
        }
        // Each SVG starts at 0×0, so the first layout fills the container at the SVG's size.
        FrameLayout.LayoutParams wrapParams = new FrameLayout.LayoutParams(0, 0);
        svgView.setLayoutParams(wrapParams);
        if(svgView.getParent() == null) {
            container.addView(svgView);
        }
        String filePart = source.split("\\.")[0];
        int id = AppHelper.getActivity().getResources().getIdentifier(filePart, "raw", AppHelper.getActivity().getPackageName());
        try {
            com.caverock.androidsvg.SVG svg = com.caverock.androidsvg.SVG.getFromResource(host.getActivity(), id);
            svgView.setSVG(svg);
        } catch(com.caverock.androidsvg.SVGParseException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
        // An SVG that produced no drawable is reported as a missing file.
        if(svgView.getDrawable() == null) {
            throw new RuntimeException("Image file '" + source + "' does not exist.");
        }
        Size iconSize = new Size();
        iconSize.width = Math.round(svgView.getDrawable().getIntrinsicWidth() * AppHelper.getWidthRatio());
        iconSize.height = Math.round(svgView.getDrawable().getIntrinsicHeight() * AppHelper.getWidthRatio());
        this.setSize(iconSize);
    }

}
