/*
 * A thumbnail item that holds one full-size bitmap, supplied directly or fetched by URL, and shows
 * it as a scaled, rounded preview. While no bitmap is held the progress bar is shown instead, and
 * updateView is the one place that switches between those two states; both setData overloads end
 * by calling it. Tapping the thumbnail opens a full-screen dialog with the unscaled bitmap, and
 * the close button removes the item from the ViewGroup that holds it.
 */
package com.norlenix.moveoutseattle.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.norlenix.moveoutseattle.API.Api;
import com.norlenix.moveoutseattle.API.Config;
import com.norlenix.moveoutseattle.ImageHelper;
import com.norlenix.moveoutseattle.R;

/**
 * Элемент вложения, для добавления в список AttachmentListView
 */
public class AttachmentView extends LinearLayout {
    ImageView imageView;
    ProgressBar progressBar;
    /**
     * Full-size image returned by getBitmap and shown in the zoom dialog; the preview is rebuilt
     * from it on each updateView and is not stored.
     */
    Bitmap mBitmap;
    View btnClose;

    @Override
    protected void onDetachedFromWindow() {
        Log.i("TAG", "AttachmentView onDetachedFromWindow");
        // Dropping the reference means getBitmap returns null once the item has left the window,
        // and a tap after that no longer opens the zoom dialog.
        mBitmap = null;
        imageView.setImageDrawable(null);
        super.onDetachedFromWindow();
    }

    // Getters

    public Bitmap getBitmap() {
        return mBitmap;
    }

    private void updateView() {
        if (imageView != null) {
            // With mBitmap null the progress bar is shown and the image cleared; otherwise the
            // progress bar is hidden with GONE and the preview is drawn.
            if (mBitmap != null) {
                if (progressBar != null)
                    progressBar.setVisibility(GONE);
                // The preview is scaled to getMaxImgPreviewPx and given rounded corners, while
                // mBitmap itself stays at full size.
                Bitmap scaledBitmap = ImageHelper.scale(mBitmap, Config.getMaxImgPreviewPx());
                imageView.setImageDrawable(new BitmapDrawable(ImageHelper.getRoundedCornerBitmap(scaledBitmap)));
            } else {
                if (progressBar != null)
                    progressBar.setVisibility(VISIBLE);
                imageView.setImageDrawable(null);
            }
        }
    }

    public void setData(Bitmap bitmap) {
        mBitmap = bitmap;
        updateView();
    }

    /**
     * Clears the image and shows progress at once, but mBitmap is not reset, so getBitmap keeps
     * returning the previous bitmap until the asynchronous load reports back.
     */
    public void setData(String imageUrl) {
        if (progressBar != null)
            progressBar.setVisibility(VISIBLE);
        if (imageView != null)
            imageView.setImageDrawable(null);

        Api.getInstance().getImageByUrl(getContext(), imageUrl, new Api.CompletionBitmapHandler() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                if (progressBar != null)
                    progressBar.setVisibility(INVISIBLE);
                // If the loaded bitmap is null, updateView makes the progress bar visible again;
                // otherwise it hides it with GONE.
                mBitmap = bitmap;
                updateView();
            }

            @Override
            public void onError(int code, String message) {
                // A failed load falls back to the default avatar drawable, so the item shows a
                // placeholder instead of staying in its progress state.
                mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_default_avatar);
                updateView();
            }
        });
    }

    // Initialization

    public AttachmentView(Context context) {
        super(context);
        init();
    }

    public AttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AttachmentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        View view = inflate(getContext(), R.layout.ui_attachment, this);
        imageView = view.findViewById(R.id.imageView);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The zoom opens only while a bitmap is held, and it shows mBitmap unscaled rather
                // than the rounded preview.
                if (mBitmap != null) {
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    final Dialog zoomImage = new Dialog(getContext());
                    zoomImage.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    zoomImage.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    View layout = inflater.inflate(R.layout.dialog_zoom_image, null);

                    ImageView imageView = layout.findViewById(R.id.imageView);
                    imageView.setImageDrawable(new BitmapDrawable(mBitmap));

                    Button btnOk = layout.findViewById(R.id.btnOk);
                    btnOk.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            zoomImage.dismiss();
                        }
                    });

                    zoomImage.setContentView(layout);
                    // Both window dimensions are widened to MATCH_PARENT so the dialog covers the
                    // screen over the transparent background set above.
                    WindowManager.LayoutParams lp = zoomImage.getWindow().getAttributes();
                    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    zoomImage.getWindow().setAttributes(lp);
                    zoomImage.show();
                }
            }
        });

        btnClose = view.findViewById(R.id.btnClose);
        // Removal relies on the parent being a ViewGroup; it detaches the item, which in turn
        // clears mBitmap in onDetachedFromWindow.
        btnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) getParent()).removeView(AttachmentView.this);
            }
        });
        progressBar = view.findViewById(R.id.progressBar);
        // Runs with mBitmap still null, so a new item shows the progress bar until setData is
        // called.
        updateView();
    }
}
