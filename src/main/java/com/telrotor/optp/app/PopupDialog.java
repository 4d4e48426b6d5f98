/*
 * Shows a full-screen promotional dialog that loads one image from the model's path with Glide and
 * shows a loader until the load ends. Tapping the order button or the image dismisses the dialog,
 * then calls the listener's onTap if a listener was given. The later and close buttons only
 * dismiss. All wiring happens in onCreate, after the constructor has stored the model and
 * listener.
 */
package com.telrotor.optp.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.telrotor.optp.app.Model.PopupModel;

public class PopupDialog extends Dialog {
    private PopupModel model;
    /**
     * May be null, so each tap path checks it before calling onTap.
     */
    private PopupDialogListener listener;

    public interface PopupDialogListener {
        void onTap();
    }

    public PopupDialog(@NonNull Context context, @NonNull PopupModel model, PopupDialogListener listener) {
        // The full-screen, no-title theme makes the dialog cover the whole window instead of
        // floating as a small box.
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.model = model;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_popup);

        findViewById(R.id.btnOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (listener != null) listener.onTap();
            }
        });


        findViewById(R.id.btnLater).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        final ImageView imageView = findViewById(R.id.image);
        final ProgressBar loader = findViewById(R.id.loader);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) listener.onTap();
            }
        });
        // dontTransform keeps Glide from scaling or cropping the image. SOURCE caching stores the
        // original downloaded data on disk rather than resized copies, so a later load of the same
        // path can come from disk.
        Glide.with(getContext()).load(model.getImagePath())
                .dontTransform()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        loader.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Returning false leaves Glide to put the loaded drawable into imageView
                        // itself. This callback only hides the loader.
                        loader.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(imageView);
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
