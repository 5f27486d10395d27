/*
 * Shows a small fixed-width dialog with three buttons: cancel, save to album and save to
 * collection. Cancel closes the dialog. The other two report index 0 (album) or 1 (collection) to
 * the registered listener and leave the dialog open, so the listener decides whether to dismiss
 * it.
 */
package com.zalrabex.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.zalrabex.android.R;
import com.zalrabex.util.DensityUtil;

public class CollectDialogNew extends DialogFragment implements View.OnClickListener {


    private onCollectClickListner listner = null;

    public CollectDialogNew() {
        super();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.collect_dialog_new, null);
        v.findViewById(R.id.add_collect_cancel).setOnClickListener(this);
        v.findViewById(R.id.collect_to_album).setOnClickListener(this);
        v.findViewById(R.id.collect_to_collect).setOnClickListener(this);
        dialog.setContentView(v);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = DensityUtil.dip2px(getActivity(), 290);
        dialog.getWindow().setAttributes(params);
        return dialog;
    }


    @Override
    public void onClick(View v) {

        // Cancel returns straight away. The two choices only notify, and nothing happens for them
        // if no listener is set.
        switch (v.getId()){
            case R.id.add_collect_cancel:
                dismiss();
                return;
            case R.id.collect_to_album:
                if(listner != null){
                    listner.onCollectSelected(0);
                }
                break;
            case R.id.collect_to_collect:
                if(listner != null){
                    listner.onCollectSelected(1);
                }
                break;
        }

    }

    public void setListner(onCollectClickListner listner) {
        this.listner = listner;
    }

    /**
     * Receives 0 for the album button and 1 for the collection button.
     */
    public interface onCollectClickListner{
        public void onCollectSelected(int index);
    }
}
