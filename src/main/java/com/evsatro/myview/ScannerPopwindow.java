/*
 * Shows a dialog for a scanned code whose text, after a fixed prefix, is an order number. The OK
 * button posts that number to the transfer-order endpoint on a worker thread and reports the
 * outcome with a toast on the UI thread. Cancel opens the order's web page in a viewer app. The
 * scan text is kept in the arguments bundle so that a recreated fragment can read it back in
 * onCreate. context is set by the constructor and again in onAttach.
 */
package com.evsatro.myview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.runfastpeisong.R;
import com.evsatro.updatehelper.HttpGetUtils;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ScannerPopwindow extends DialogFragment {
    /**
     * Used for the screen size, runOnUiThread and toasts; onAttach replaces it with the host it is
     * attached to.
     */
    private Activity context;
    private String result="";
    /**
     * A null scan result is stored as an empty string.
     */
    public ScannerPopwindow(Activity mcontext,String mresult){
        context=mcontext;
        if(mresult!=null){
            result=mresult;
        }
        Bundle args=new Bundle();// 屏幕旋转等重建时由系统用空构造方法重建，扫描结果从这里取回
        args.putString("result",result);
        setArguments(args);
    }

    public ScannerPopwindow(){
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the arguments bundle is the only source of result, since the
        // no-argument constructor leaves it as the default empty string.
        result=getArguments().getString("result");
    }

    @Override
    public void onAttach(Context context) {
        // The host must be an Activity, or the cast throws ClassCastException.
        this.context=(Activity) context;
        super.onAttach((Activity) context);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog window exists by onStart, so the size is applied here: 5/6 by 4/6 of the
        // screen, for example 900x1280 on a 1080x1920 display.
        if(getDialog()!=null){
            int h=context.getWindowManager().getDefaultDisplay().getHeight();
            int w=context.getWindowManager().getDefaultDisplay().getWidth();
            int dialogWidth=w*5/6;
            int dialogHeight=h*4/6;
            getDialog().getWindow().setLayout(dialogWidth,dialogHeight);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View concontentView = inflater.inflate(R.layout.dialog, null);
        EditText text=(EditText)concontentView.findViewById(R.id.chaifen_order);
        TextView ok=(TextView)concontentView.findViewById(R.id.mydialog_ok);
        TextView cancel=(TextView)concontentView.findViewById(R.id.mydialog_cancel);
        // Only the prefix's length is skipped, and its text is never compared, so "courierhub_123"
        // gives "123". A result shorter than the prefix throws StringIndexOutOfBoundsException
        // when the view is created.
        final String orderId=result.substring("courierhub_".length());
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The request runs off the main thread, and each outcome is posted back
                        // with runOnUiThread.
                        Thread thread=new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("nihoa","12");
                                String result= HttpGetUtils.getURLResponsePost("https://www.delivery.example/Api/Order/scanTransferOrder","trade_no="+orderId);
                                Log.e("result",result);
                                JSONObject reJsonObject=null;
                                try {
                                    reJsonObject=new JSONObject(result);
                                    if(reJsonObject!=null){
                                        // On code 200 the dialog stays open after the success
                                        // toast and onResume is called. Any other code shows the
                                        // server message and dismisses the dialog.
                                        if(reJsonObject.getInt("code")==200){
                                            context.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(context,"接单成功",Toast.LENGTH_SHORT).show();
                                                    onResume();
                                                }
                                            });
                                        }else{
                                            final String message=reJsonObject.getString("message");
                                            context.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(context,message,Toast.LENGTH_LONG).show();
                                                    dismiss();
                                                }
                                            });
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context,"网络错误，请重试",Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }

                            }
                        });
                        thread.start();
                    }
                });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same order number builds the web address, which is opened with ACTION_VIEW
                // before the dialog closes.
                Uri uri = Uri.parse("https://www.delivery.example/show_order/"+orderId);
                Log.e("orderid",orderId);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
                dismiss();
            }
        });
        return concontentView;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

    }
}
