/*
 * Shows a full-screen popup from the bottom where the user enters a reminder time as a whole
 * number, keeps the typed value at or below 600, and on submit passes a value between 5 and 600 to
 * a registered listener. The constructor configures the PopupWindow and builds its content through
 * initViews, showPopup displays it, and the submit click or a touch on the content layout closes
 * it. A listener must be registered with setOnSelectRemindWayPopupListener before submit is
 * pressed, since the submit branch calls it without a null check.
 */
package nj.njiot.framewater_dev;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import nj.njiot.R;

public class SelectRemindWayPopup implements View.OnClickListener  {

    protected Context mContext;
    public PopupWindow mPopupWindow;
    private TextView subtime;
    private EditText contime;

    public PopupWindow getmPopupWindow() {
        return mPopupWindow;
    }

    public SelectRemindWayPopup(Context context) {
        mContext = context;
        mPopupWindow = new PopupWindow(context);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        //设置PopupWindow的宽、高
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Both sizes are MATCH_PARENT, so the popup covers the whole window it is shown in.
        mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置PopupWindow是否可以点击 true：可点击
        mPopupWindow.setTouchable(true);
        //设置PopupWindow是否获取焦点 true：可获取焦点（PopupWindow出现时不能点击后面的界面内容）
        mPopupWindow.setFocusable(true);
        //设置PopupWindow是否响应外部点击  true：响应外部点击事件
        mPopupWindow.setOutsideTouchable(true);

        //设置PopupWindow进出动画
        mPopupWindow.setAnimationStyle(R.style.AnimBottom);
        //设置PopupWindow显示的内容布局
        mPopupWindow.setContentView(initViews());

        //触摸内容布局时关闭窗口
        mPopupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Focus is cleared before dismissing; returning true consumes the touch so it goes
                // no further.
                mPopupWindow.setFocusable(false);
                mPopupWindow.dismiss();
                return true;
            }
        });

    }

    /**
     * Assigns subtime and contime, which the click handler and text watcher rely on; the
     * constructor calls it once while building the window.
     */
    public View initViews() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View appMenuView = inflater.inflate(R.layout.selectremindway_pop_window, null);
        subtime = (TextView) appMenuView.findViewById(R.id.subtime);
        contime = (EditText) appMenuView.findViewById(R.id.contime);
        subtime.setOnClickListener(this);
        contime.setOnClickListener(this);
        contime.addTextChangedListener(new TextWatcher() {

            /**
             * 编辑框的内容发生改变之前的回调方法
             */
            @Override
            public void beforeTextChanged(CharSequence str_edit, int start,
                                          int count, int after) {
                Log.e("输入前确认执行该方法", "开始输入");
            }

            /**
             * 编辑框的内容正在发生改变时的回调方法>>用户正在输入
             * 超过600时删去最后输入的字符
             */
            @Override
            public void onTextChanged(CharSequence str_edit, int start,
                                      int before, int count) {

                String s_str_edit = str_edit.toString();
                // Empty text is skipped because parseInt of an empty string throws
                // NumberFormatException; any non-numeric text would throw as well.
                if(s_str_edit.length()!= 0)
                {
                    int int_str_edit =Integer.parseInt(str_edit.toString());
                    if(int_str_edit>600)
                    {
                        // Drops the last character, e.g. 601 becomes 60; setText re-enters this
                        // callback with 60, which passes the check, and the cursor is then moved
                        // to the end.
                        str_edit = s_str_edit.substring(0,s_str_edit.length()-1);
                        contime.setText(str_edit);
                        contime.setSelection(str_edit.length());
                    }
                }
                Log.e("输入过程中执行该方法", "文字变化");
            }

            /**
             * 编辑框的内容改变以后,用户没有继续输入
             *  的时候 的回调方法
             */
            @Override
            public void afterTextChanged(Editable s) {
                Log.e("输入结束执行该方法", "输入结束");
            }
        });
        return appMenuView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.contime:
                contime.setEnabled(true);
                break;

            case R.id.subtime:
        // Empty input, or a value below 5 or above 600, falls back to 5; e.g. 3 gives 5, 30 gives
        // 30, 700 gives 5.
        int lengthtime = contime.getText().toString().length();
        int getremindrtime;
        if((lengthtime == 0)||(Integer.parseInt(contime.getText().toString())<5)||Integer.parseInt(contime.getText().toString())>600)
        {
            getremindrtime = 5;
        }else
        {
            getremindrtime = Integer.parseInt(contime.getText().toString());
        }
        // selectRemindWayPopupListener starts null, so this throws NullPointerException unless a
        // listener was set first.
        selectRemindWayPopupListener.obtainMessage(getremindrtime);
        dismiss();
        break;
    }

    }


    public interface SelectRemindWayPopupOnClickListener {
        /**
         * 弹出窗口的点击事件监听接口
         */
        public void obtainMessage(int getremindrtime);
    }

    /**
     * Receives the chosen time on submit; set only through setOnSelectRemindWayPopupListener.
     */
    private SelectRemindWayPopupOnClickListener selectRemindWayPopupListener;

    public void setOnSelectRemindWayPopupListener(SelectRemindWayPopupOnClickListener selectRemindWayPopupListener) {
        this.selectRemindWayPopupListener = selectRemindWayPopupListener;
    }

    /**
     * 关闭窗口
     */
    public void dismiss() {
        // Does nothing when the window is already hidden, so repeated calls are harmless.
        if (mPopupWindow != null && mPopupWindow.isShowing()) mPopupWindow.dismiss();
    }

    /**
     * 显示窗口
     * @param parent
     */
    public void showPopup(View parent) {
        // Anchors the popup at the bottom of the parent's window with no x or y offset.
        mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

}
