/*
 * Shows the download-failure layout as a dialog that closes itself about 1.5 seconds after it is
 * created: onCreate inflates the layout through the stored context and calls init, which posts a
 * runnable that calls dismiss.
 */
package com.wy.xringapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;

import com.wy.xringapp.R;

public class DownloadFailureDialog extends Dialog {
    private Context context;
    public DownloadFailureDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context=context;
    }

    public DownloadFailureDialog(@NonNull Context context) {
        this(context, R.style.MyDiaLog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_download_failure_dialog,null);
        setContentView(view);
        init();
    }

    void init(){
        handler.postDelayed(runnable, 1500);
    }
    /**
     * A Handler built with no arguments uses the looper of the thread that creates the dialog, so
     * the delayed dismiss runs on that thread.
     */
    private Handler handler=new Handler();
    private Runnable runnable=new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };
}
