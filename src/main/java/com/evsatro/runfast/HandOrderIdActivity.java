/*
 * Collects an order number through an on-screen keypad and hands it back to the calling screen.
 * Each key appends to the handInfo buffer and then copies the whole buffer into the edit text, so
 * the display mirrors the buffer, and the delete key removes the last character. The OK check box
 * either warns about empty input, or returns the text with result code 203 under the extra
 * "orderidx" and finishes. The close area finishes without setting a result. All listeners are
 * wired once from init, which onCreate calls after the layout is set.
 */
package com.evsatro.runfast;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.runfastpeisong.R;

public class HandOrderIdActivity extends BaseActivity {

    /**
     * The order number typed so far. Only the keypad listeners change it, and it is the value the
     * OK handler tests for emptiness.
     */
    private StringBuffer handInfo = new StringBuffer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hand);

        init();
    }

    /**
     * The lint suppression covers View.hasOnClickListeners, which exists only on newer API levels.
     */
    @SuppressLint("NewApi")
    private void init() {

        final EditText setEditText = (EditText) findViewById(R.id.hand_edittext);


        final CheckBox ok = (CheckBox) findViewById(R.id.hand_ok);
        LinearLayout close = (LinearLayout) findViewById(R.id.hand_close);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HandOrderIdActivity.this.finish();
            }
        });


        // Attaches the OK listener only if the check box has none yet.
        if (!ok.hasOnClickListeners()) {
            ok.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With nothing entered, the box is made unclickable and a prompt asking for
                    // the order number is shown. Any later key press makes it clickable again.
                    if (handInfo == null || handInfo.length() == 0) {
                        ok.setClickable(false);
                        Toast.makeText(HandOrderIdActivity.this,"请输入单号",Toast.LENGTH_SHORT).show();
                    } else {
                        // Relabelling and disabling the box keeps a second tap from sending the
                        // result again before finish takes effect.
                        ok.setText("正在接单中...");
                        ok.setClickable(false);
                        // The returned value is read from the edit text, not handInfo; the two
                        // agree as long as the text changes only through the keypad. Example: keys
                        // 1, 2, 3 then delete leave handInfo "12", so the caller gets orderidx
                        // "12" with code 203. Trim changes nothing here, because keys add only
                        // digits and dots.
                        HandOrderIdActivity.this.setResult(203,new Intent().putExtra("orderidx",setEditText.getText().toString().trim()));
                        HandOrderIdActivity.this.finish();
                    }
                }
            });
        }

        // All ten digit keys, b0 to b9, follow one pattern. Each appends its digit, marks OK
        // checked and clickable, then redraws the edit text from the whole buffer.
        Button b0 = (Button) findViewById(R.id.btn_0);
        b0.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handInfo.append("0");
                ok.setChecked(true);
                ok.setClickable(true);


                setEditText.setText(handInfo.toString().trim());
            }
        });
        Button b1 = (Button) findViewById(R.id.btn_1);
        b1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handInfo.append("1");

                ok.setChecked(true);
                ok.setClickable(true);

                setEditText.setText(handInfo.toString().trim());
            }
        });
        Button b2 = (Button) findViewById(R.id.btn_2);
        b2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handInfo.append("2");


                ok.setChecked(true);
                ok.setClickable(true);

                setEditText.setText(handInfo.toString().trim());
            }
        });
        Button b3 = (Button) findViewById(R.id.btn_3);
        b3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                handInfo.append("3");
                ok.setChecked(true);
                ok.setClickable(true);
                setEditText.setText(handInfo.toString().trim());
            }
        });
        Button b4 = (Button) findViewById(R.id.btn_4);
        b4.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                handInfo.append("4");
                ok.setChecked(true);
                ok.setClickable(true);
                setEditText.setText(handInfo.toString().trim());
            }
        });
        Button b5 = (Button) findViewById(R.id.btn_5);
        b5.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                handInfo.append("5");
                ok.setChecked(true);
                ok.setClickable(true);
                setEditText.setText(handInfo.toString().trim());
            }
        });
        Button b6 = (Button) findViewById(R.id.btn_6);
        b6.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                handInfo.append("6");
                ok.setChecked(true);
                ok.setClickable(true);
                setEditText.setText(handInfo.toString().trim());
            }
        });
        Button b7 = (Button) findViewById(R.id.btn_7);
        b7.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                handInfo.append("7");
                ok.setChecked(true);
                ok.setClickable(true);
                setEditText.setText(handInfo.toString().trim());
            }
        });
        Button b8 = (Button) findViewById(R.id.btn_8);
        b8.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                handInfo.append("8");
                ok.setChecked(true);
                ok.setClickable(true);
                setEditText.setText(handInfo.toString().trim());
            }
        });
        Button b9 = (Button) findViewById(R.id.btn_9);
        b9.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handInfo.append("9");
                ok.setChecked(true);
                ok.setClickable(true);
                setEditText.setText(handInfo.toString().trim());
            }
        });

        // The key with id btn_tel appends a dot instead of a digit. Otherwise it behaves like the
        // digit keys.
        Button bt = (Button) findViewById(R.id.btn_tel);
        bt.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {
                handInfo.append(".");
                ok.setChecked(true);
                ok.setClickable(true);
                setEditText.setText(handInfo.toString().trim());
            }
        });

        ImageButton bdelete = (ImageButton) findViewById(R.id.btn_d);
        bdelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete on an empty buffer only redraws. Removing the last remaining character
                // unchecks OK but leaves it clickable, so a following tap lands in the empty-input
                // branch.
                if (handInfo.length() > 0) {
                    handInfo.deleteCharAt(handInfo.length() - 1);
                    if (handInfo.length() == 0) {
                        ok.setChecked(false);
                    }
                }
                setEditText.setText(handInfo.toString().trim());
            }
        });

    }


}
