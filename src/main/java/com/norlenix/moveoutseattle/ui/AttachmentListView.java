package com.norlenix.moveoutseattle.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.norlenix.moveoutseattle.API.Api;
import com.norlenix.moveoutseattle.API.Config;
import com.norlenix.moveoutseattle.ImageHelper;
import com.norlenix.moveoutseattle.MainActivity;
import com.norlenix.moveoutseattle.R;
import com.norlenix.moveoutseattle.model.Booking;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Список присоединений, в который можно добавлять фотографии с камеры или из галереи
 */
public class AttachmentListView extends LinearLayout implements View.OnClickListener {
    ImageButton btnAttachToOrder;
    ImageButton btnPhotoToOrder;
    LinearLayout container;
    EditText tbComment;
    public View.OnClickListener onAttachClick;
    public View.OnClickListener onPhotoClick;
    String mCurrentPhotoPath;
    boolean mEnabled = true;

    // Getters

    public Map<String, Bitmap> getMap() {
        Map<String, Bitmap> map = new HashMap<>();
        for (int i = 0; i < container.getChildCount(); i++)
            if (container.getChildAt(i) instanceof AttachmentView) {
                AttachmentView item = (AttachmentView) container.getChildAt(i);
                // Keys come from the child's position in the container, not from a count of
                // attachments. The first child becomes "1.png", so the names follow the visual
                // order.
                String name = String.format(Locale.getDefault(), "%d.png", i + 1);
                // The value can be null for an attachment added by URL whose image has not arrived
                // yet, or one that has been detached.
                map.put(name, item.getBitmap());
            }
        return map;
    }


    /**
     * Counts only AttachmentView children, so the buttons and other views in the layout are
     * ignored. The 4-item limit in the start methods depends on this count.
     */
    public int size() {
        int total = 0;
        for (int i = 0; i < container.getChildCount(); i++)
            if (container.getChildAt(i) instanceof AttachmentView)
                total++;
        return total;
    }

    // Initialize

    public AttachmentListView(Context context) {
        super(context);
        init();
    }

    public AttachmentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AttachmentListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        View v = inflate(getContext(), R.layout.ui_attachment_list, this);
        container = v.findViewById(R.id.container);
        btnAttachToOrder = v.findViewById(R.id.btnAttachToOrder);
        btnAttachToOrder.setOnClickListener(this);
        btnPhotoToOrder = v.findViewById(R.id.btnPhotoToOrder);
        btnPhotoToOrder.setOnClickListener(this);

        // message
        tbComment = findViewById(R.id.tbComment);
        tbComment.setRawInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);

        // Re-applies the stored state now that the views exist. setEnabled returns early if any of
        // them is still null.
        setEnabled(mEnabled);
        // The boolean result is ignored here. onClick checks it again before starting the camera.
        MainActivity.getInstance().getStoragePermissions();
    }

    // Methods

    /**
     * Получить текст из поля сообщения
     *
     * @return текст
     */
    public String getComment() {
        if (tbComment != null)
            return tbComment.getText().toString();
        return "";
    }

    /**
     * Установить текст сообщения
     *
     * @param comment текст
     */
    public void setComment(String comment) {
        if (tbComment != null)
            tbComment.setText(comment);
    }

    /**
     * Добавить изображение
     *
     * @param bitmap изображение
     */
    public void addBitmap(Bitmap bitmap) {
        // create attachment
        AttachmentView av = new AttachmentView(getContext());
        av.setData(bitmap);
        container.addView(av);
        // A new attachment follows the current state, so no close button appears while the list is
        // disabled.
        if (!mEnabled)
            av.findViewById(R.id.btnClose).setVisibility(GONE);
    }

    /**
     * Добавить изображение по ссылке
     *
     * @param url адрес
     */
    public void addUrl(String url) {
        // create attachment
        AttachmentView av = new AttachmentView(getContext());
        av.setData(url);
        container.addView(av);
        if (!mEnabled)
            av.findViewById(R.id.btnClose).setVisibility(GONE);
    }

    // Events

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAttachToOrder:
                if (onAttachClick != null)
                    onAttachClick.onClick(v);
                break;
            case R.id.btnPhotoToOrder:
                // The photo callback runs only when getStoragePermissions returns true. Otherwise
                // the click does nothing.
                if (MainActivity.getInstance().getStoragePermissions()) {
                    if (onPhotoClick != null)
                        onPhotoClick.onClick(v);
                }
                break;
        }
    }

    /**
     * Открыть камеру, чтобы сделать снимок и добавить в список
     *
     * @param fragment текущий фрагмент
     */
    public void startTakePhoto(Fragment fragment) {
        // At most 4 attachments. The fifth request only shows a toast.
        if (size() >= 4) {
            Toast.makeText(getContext(), "Too many attachments in message", Toast.LENGTH_LONG).show();
            return;
        }
        // picture.jpg path in the external storage directory
        mCurrentPhotoPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/picture.jpg";
        // the camera app gets the file through the app's FileProvider, with leave to write it
        Uri uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", new File(mCurrentPhotoPath));
        // make capture intent
        Intent picture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        picture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        picture.putExtra("return-data", true);
        picture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Camera and gallery share request code PICK_ATTACHMENT. onFinishPickImage tells them
        // apart only by what the result intent carries.
        fragment.startActivityForResult(picture, Config.PICK_ATTACHMENT);
    }

    /**
     * Открыть галерею, чтобы выбрать изображение и добавить в список из устройства
     */
    public void startPickImage(Fragment fragment) {
        if (size() >= 4) {
            Toast.makeText(getContext(), "Too many attachments in message", Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra("scale", true);
        intent.putExtra("max-width", Config.getMaxImgPx());
        intent.putExtra("max-height", Config.getMaxImgPx());
        intent.putExtra("return-data", true);
        // Shares request code PICK_ATTACHMENT with the camera request.
        fragment.startActivityForResult(intent, Config.PICK_ATTACHMENT);
    }

    /**
     * Завершить действие выбора изображения,
     * нужно для обработки события
     *
     * @param requestCode код запроса
     * @param resultCode  код ответа
     * @param data        данные
     */
    public void onFinishPickImage(int requestCode, int resultCode, Intent data) {
        // Sources are tried in this order: the "data" bitmap in the extras, then the content URI
        // when there are no extras, then the photo file when the intent carries neither (or there is
        // no intent at all). If extras exist without "data", nothing is added.
        if (requestCode == Config.PICK_ATTACHMENT && resultCode == Activity.RESULT_OK) {
            Bitmap image = null;
            if (data != null && (data.getExtras() != null || data.getData() != null)) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    image = extras.getParcelable("data");
                } else {
                    Uri uri = data.getData();
                    try {
                        image = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), uri);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getContext(), "Can't read the image", Toast.LENGTH_LONG).show();
                    }
                }
            } else if (mCurrentPhotoPath != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(mCurrentPhotoPath, options);
                // The file is decoded at the largest power-of-two step that keeps it no smaller
                // than getMaxImgPx, and scaled down to it afterwards.
                options.inSampleSize = 1;
                while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= Config.getMaxImgPx())
                    options.inSampleSize *= 2;
                options.inJustDecodeBounds = false;
                image = BitmapFactory.decodeFile(mCurrentPhotoPath, options);
            }
            if (image != null)
                addBitmap(ImageHelper.scale(image, Config.getMaxImgPx()));
        }
    }

    /**
     * Replaces the booking's server-side attachments with the local ones. If the delete fails, its
     * error goes to onFinish and nothing is posted.
     */
    public void sendAttachmentsToBooking(Booking booking, final Api.CompletionJsonHandler onFinish) {
        // Delete old attachments before adding of new
        Api.getInstance().deleteAttachments(getContext(), booking, new Api.CompletionJsonHandler() {
            @Override
            public void onSuccess(JsonObject result) {
                // If there are no local attachments just report success
                if (size() == 0) {
                    // With no local attachments, the delete result is reported as the final
                    // result.
                    onFinish.onSuccess(result);
                } else {
                    Api.getInstance().postAttachments(getContext(), booking, getMap(), onFinish);
                }
            }

            @Override
            public void onError(int code, String message) {
                onFinish.onError(code, message);
            }
        });
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The flag is stored even before the views exist, so init can apply it later.
        mEnabled = enabled;
        if (btnAttachToOrder == null || btnPhotoToOrder == null || tbComment == null || container == null)
            return;

        if (mEnabled) {
            btnAttachToOrder.setVisibility(VISIBLE);
            btnPhotoToOrder.setVisibility(VISIBLE);
        } else {
            btnAttachToOrder.setVisibility(GONE);
            btnPhotoToOrder.setVisibility(GONE);
        }
        btnAttachToOrder.setEnabled(mEnabled);
        btnPhotoToOrder.setEnabled(mEnabled);
        tbComment.setEnabled(mEnabled);

        // Existing attachments follow the same state: close buttons are hidden while disabled.
        for (int i = 0; i < container.getChildCount(); i++)
            if (container.getChildAt(i) instanceof AttachmentView) {
                AttachmentView av = (AttachmentView) container.getChildAt(i);
                if (!mEnabled)
                    av.findViewById(R.id.btnClose).setVisibility(GONE);
                else
                    av.findViewById(R.id.btnClose).setVisibility(VISIBLE);
            }
    }
}
