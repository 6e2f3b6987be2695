/*
 * Shows a form for viewing and editing the logged-in user's profile: nickname, sex, birthday and
 * memo, plus a displayed check code the user must type back. The constructor lays out the rows top
 * to bottom, adds two zero-size WebTransfer views, shows a fresh code and calls GetInfo. The
 * server's reply arrives through wtGet's title listener as a "cmd:" string with pipe-separated
 * fields, and GetUserInfo fills the form from it. Saving runs updateInfo, which checks the code
 * and the fields before sending through wtUpdate. That reply goes to GetUpdateStatus, which on
 * success stores the new nickname and closes the window.
 */
package com.bratadex;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bratadex.Alipay.Base64;
import com.bratadex.Control.ArrayAdapterEx;
import com.bratadex.Control.CalendarPicker;
import com.bratadex.Control.EventPool;
import com.bratadex.Control.SuperWindow;
import com.bratadex.Control.TextEditView;
import com.bratadex.Control.WebTransfer;
import com.bratadex.Control.WindowButton;
import com.bratadex.MobileTool.Setting;
import com.bratadex.MobileTool.UrlEncode;

/**
 * 个人信息管理控件
 */
public class UserInfo extends SuperWindow {

    /**
     * Spinner choices by index: 0 is the localized Sir text and 1 the Miss text. GetUserInfo
     * selects an entry by matching this text, and updateInfo sends the selected text unchanged.
     */
    private String[] sex = new String[]{Setting.GetText("Sir"), Setting.GetText("Miss")};
    /**
     * Kept for GetUpdateStatus, which passes it to Setting.GetLauncher after a successful save.
     */
    private Context context;

    /**
     * Re-lays out for new bounds. Each form row is stacked under the title at the username row's
     * width and height, and the sex row is split into an int130-wide label and a spinner that
     * fills the rest. The buttons keep their current top and move only horizontally; labelDesc
     * then takes all the height below them.
     */
    @Override
    public void AdjustPosition(AbsoluteLayout.LayoutParams lp) {
        this.rcWnd = Setting.GetRect(lp);
        labelTitle.setLayoutParams(Setting.CreateLayoutParams(0, 0, lp.width, Setting.int60));
        Setting.Rect rcTitle = Setting.GetRect(labelTitle);
        textUsername.AdjustPosition(Setting.CreateLayoutParams(10, rcTitle.bottom, lp.width - 20, Setting.int60));
        Setting.Rect rcUsername = Setting.GetRect(textUsername);
        textNickname.AdjustPosition(Setting.CreateLayoutParams(rcUsername.left, rcUsername.bottom, rcUsername.width, rcUsername.height));
        Setting.Rect rcNickname = Setting.GetRect(textNickname);
        labelSexDesc.setLayoutParams(Setting.CreateLayoutParams(rcUsername.left, rcNickname.bottom, Setting.int130, rcNickname.height));
        textSex.setLayoutParams(new AbsoluteLayout.LayoutParams(rcUsername.width - Setting.int130, rcUsername.height, rcUsername.left + Setting.int130, rcNickname.bottom));
        Setting.Rect rcSex = Setting.GetRect(textSex);
        textBirthday.AdjustPosition(Setting.CreateLayoutParams(rcUsername.left, rcSex.bottom, rcUsername.width, rcUsername.height));
        Setting.Rect rcBirthday = Setting.GetRect(textBirthday);
        textMemo.AdjustPosition(Setting.CreateLayoutParams(rcUsername.left, rcBirthday.bottom, rcUsername.width, rcUsername.height));
        Setting.Rect rcMemo = Setting.GetRect(textMemo);
        textVerify1.AdjustPosition(Setting.CreateLayoutParams(rcUsername.left, rcMemo.bottom, rcUsername.width, rcUsername.height));
        Setting.Rect rcVerify1 = Setting.GetRect(textVerify1);
        textVerify.AdjustPosition(Setting.CreateLayoutParams(rcUsername.left, rcVerify1.bottom, rcUsername.width, rcUsername.height));
        Setting.Rect rcLogin = Setting.GetRect(buttonLogin);
        Setting.Rect rcCancel = Setting.GetRect(buttonCancel);
        // Places the pair with a 10 px gap. For example, width 480 and two 120 px buttons give
        // (480 - 250) / 2 = 115, so cancel starts at 115 + 120 + 10 = 245.
        buttonLogin.setLayoutParams(new AbsoluteLayout.LayoutParams(rcLogin.width, rcLogin.height, (lp.width - rcLogin.width - rcCancel.width - 10) / 2,
                rcLogin.top));
        rcLogin = Setting.GetRect(buttonLogin);
        buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(rcCancel.width, rcLogin.height, rcLogin.right + 10, rcLogin.top));
        labelDesc.setLayoutParams(Setting.CreateLayoutParams(0, rcLogin.bottom, lp.width, lp.height - rcLogin.bottom));
    }

    private TextView labelTitle;
    private TextEditView textUsername;
    private TextEditView textNickname;
    private TextView labelSexDesc;
    private Spinner textSex;
    private CalendarPicker textBirthday;
    private TextEditView textMemo;
    private TextEditView textVerify1;
    private TextEditView textVerify;
    private WindowButton buttonLogin;
    private WindowButton buttonCancel;
    private TextView labelDesc;

    /**
     * Each of these delivers its server reply through a title listener: wtGet loads the profile
     * and wtUpdate saves it.
     */
    private WebTransfer wtGet;
    private WebTransfer wtUpdate;

    public UserInfo(final Context context, AbsoluteLayout.LayoutParams lp) {
        super(context);
        this.context = context;
        this.setLayoutParams(lp);
        Setting setting = new Setting();
        labelTitle = setting.AddTextView(this, Setting.GetText("InfomationUpdate"), 0, 0, lp.width, Setting.int60);
        labelTitle.setGravity(Gravity.CENTER);
        labelTitle.setTextColor(Color.BLACK);
        labelTitle.setTextSize(Setting.RatioFont(20));
        Setting.Rect rcTitle = Setting.GetRect(labelTitle);
        // The username is filled from Setting.LoginUser and disabled; GetUserInfo fills it again
        // from the same value.
        textUsername = setting.AddTextEditView(this, Setting.GetText("UserNameDesc"), Setting.LoginUser, "", Setting.int130, 10, rcTitle.bottom,
                lp.width - 20, Setting.int60);
        textUsername.SetEnable(false);
        Setting.Rect rcUsername = Setting.GetRect(textUsername);
        textNickname = setting.AddTextEditView(this, Setting.GetText("NickNameDesc"), "", Setting.GetText("NickNameHint"), Setting.int130,
                rcUsername.left, rcUsername.bottom, rcUsername.width, rcUsername.height);
        Setting.Rect rcNickname = Setting.GetRect(textNickname);
        labelSexDesc = setting.AddTextView(this, Setting.GetText("SexDesc"), rcUsername.left, rcNickname.bottom, Setting.int130,
                rcNickname.height);
        labelSexDesc.setTextColor(Color.BLACK);
        textSex = new Spinner(context);
        ArrayAdapterEx adapter = new ArrayAdapterEx(context, android.R.layout.simple_spinner_item, sex);
        textSex.setAdapter(adapter);
        textSex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                parent.setVisibility(View.VISIBLE);
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The spinner takes the rest of the row to the right of the int130-wide label.
        this.addView(textSex, new AbsoluteLayout.LayoutParams(rcUsername.width - Setting.int130, rcUsername.height, rcUsername.left + Setting.int130,
                rcNickname.bottom));
        Setting.Rect rcSex = Setting.GetRect(textSex);
        textBirthday = setting.AddCalendarPicker(this, Setting.GetText("BirthdayDesc"), "", Setting.GetText("BirthdayHint"),
                Setting.int130, rcUsername.left, rcSex.bottom, rcUsername.width, rcUsername.height);
        // The birthday box is disabled. Its text comes from the server in GetUserInfo and is read
        // back by updateInfo.
        textBirthday.SetEnable(false);
        textBirthday.GetTextView().setSingleLine();
        Setting.Rect rcBirthday = Setting.GetRect(textBirthday);
        textMemo = setting.AddTextEditView(this, Setting.GetText("MemoDesc"), "", Setting.GetText("MemoHint"), Setting.int130, rcUsername.left,
                rcBirthday.bottom, rcUsername.width, rcUsername.height);
        Setting.Rect rcMemo = Setting.GetRect(textMemo);
        // The displayed check code is disabled so it can only be read. This first six-character
        // code is replaced by SetCheckCode at the end of the constructor.
        textVerify1 = setting.AddTextEditView(this, Setting.GetText("VerifyDesc"), Setting.GenerateCheckCode(6), "", Setting.int130, rcUsername.left,
                rcMemo.bottom, rcUsername.width, rcUsername.height);
        textVerify1.SetEnable(false);
        Setting.Rect rcVerify1 = Setting.GetRect(textVerify1);
        textVerify = setting.AddTextEditView(this, Setting.GetText("InputVerifyDesc"), "", Setting.GetText("InputVerifyHint"), Setting.int130,
                rcUsername.left, rcVerify1.bottom, rcUsername.width, rcUsername.height);
        Setting.Rect rcVerify = Setting.GetRect(textVerify);
        // Only the size of this first placement is kept; the block below moves the buttons
        // sideways and keeps this top, 20 px under the last field.
        buttonLogin = setting.AddWindowButton(this, R.drawable.btn_save, Setting.GetText("Confirm"), 10, rcVerify.bottom + 20);
        Setting.Rect rcLogin = Setting.GetRect(buttonLogin);
        buttonLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                updateInfo();
            }
        });
        buttonCancel = setting.AddWindowButton(this, R.drawable.btn_close, Setting.GetText("Cancel"), rcLogin.width + 10, rcLogin.top);
        Setting.Rect rcCancel = Setting.GetRect(buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Setting.CloseWindowInButton(v);
            }
        });
        buttonLogin.setLayoutParams(new AbsoluteLayout.LayoutParams(rcLogin.width, rcLogin.height, (lp.width - rcLogin.width - rcCancel.width - 10) / 2,
                rcLogin.top));
        rcLogin = Setting.GetRect(buttonLogin);
        buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(rcCancel.width, rcLogin.height, rcLogin.right + 10, rcLogin.top));
        // labelDesc fills all the space below the buttons and shows Setting.RegistInfo.
        labelDesc = setting.AddTextView(this, "", 0, rcLogin.bottom, lp.width, lp.height - rcLogin.bottom);
        labelDesc.setGravity(Gravity.LEFT);
        labelDesc.setTextColor(Color.BLACK);
        labelDesc.setPadding(10, 0, 10, 0);
        labelDesc.setTextSize(Setting.RatioFont(14));
        labelDesc.setText(Setting.RegistInfo);
        wtGet = new WebTransfer(context, Setting.GetText("GettingInfoTips"));
        wtGet.setOnGetTitleListener(new EventPool().new OperateEventListener() {
            public void Operate(EventPool.OperateEvent event) {
                String title = event.getPara().toString();
                // A valid reply starts with "cmd:" and contains at least one pipe; anything else
                // counts as a failed check. substring(4) drops the prefix, and split takes a
                // regex, so the pipe is escaped. For example, "cmd:Tom|1|1990-01-02T00:00:00|hi|男"
                // yields five fields.
                if (title.startsWith("cmd:") && (title.indexOf("|") != -1)) {
                    title = title.substring(4);
                    String[] para = title.split("\\|");
                    GetUserInfo(para);
                } else {
                    Setting.ShowMessage(Setting.GetText("InfoCheckFailure"));
                }
            }
        });
        // Added with zero size, so the transfer view takes no space in the form.
        this.addView(wtGet, new AbsoluteLayout.LayoutParams(0, 0, 0, 0));
        wtUpdate = new WebTransfer(context, Setting.GetText("UpdateInfoTips"));
        wtUpdate.setOnGetTitleListener(new EventPool().new OperateEventListener() {
            public void Operate(EventPool.OperateEvent event) {
                String title = event.getPara().toString();
                // Only the prefix is required here; everything after it is passed to
                // GetUpdateStatus as the status.
                if (title.startsWith("cmd:")) {
                    title = title.substring(4);
                    GetUpdateStatus(title);
                } else {
                    Setting.ShowMessage(Setting.GetText("UpdateInfoFailure"));
                }
            }
        });
        this.addView(wtUpdate, new AbsoluteLayout.LayoutParams(0, 0, 0, 0));
        //显示验证码
        SetCheckCode();
        // Starts loading the profile; the fields are filled only when wtGet's listener gets a
        // valid reply.
        GetInfo();
    }

    /**
     * Expects five fields in order: nickname, status, birthday, memo and sex. A count other than
     * five, or a status other than "1", shows a failure and closes the window. String.split drops
     * trailing empty strings, so an empty sex field leaves four parts and is treated as a failure.
     */
    private void GetUserInfo(String[] para) {
        if (para.length == 5) {
            if (!para[1].equals("1")) {
                Setting.ShowMessage(Setting.GetText("InfoCheckFailure"));
                this.Close();
            } else {
                textUsername.SetText(Setting.LoginUser);
                textNickname.SetText(para[0]);
                try {
                    // Reduces the birthday to a slash-separated date. "1990-01-02T00:00:00"
                    // becomes "1990-01-02" and then "1990/01/02"; "1990-1-2 0:00:00" becomes
                    // "1990/1/2 0:00:00" and then "1990/1/2". Any exception is swallowed, so the
                    // memo and sex are still filled.
                    String dateStr = para[2];
                    if (dateStr.indexOf("T") != -1) {
                        dateStr = dateStr.split("T")[0];
                    }
                    dateStr = dateStr.replace("-", "/");
                    if (dateStr.indexOf(" ") != -1) {
                        dateStr = dateStr.split(" ")[0];
                    }
                    textBirthday.SetText(dateStr);
                }
                catch (Exception ex) {
                }
                textMemo.SetText(para[3]);
                String mySex = para[4];
                // The two literal server values are mapped to the localized display texts so they
                // can match the spinner entries. An unmatched value leaves the current selection
                // as it is.
                if (mySex.equals("男")) { mySex = Setting.GetText("Sir");}
                if (mySex.equals("女")) { mySex = Setting.GetText("Miss");}
                for (int i = 0; i < sex.length; i++) {
                    if (sex[i].equals(mySex)) {
                        textSex.setSelection(i);
                    }
                }
            }
        } else {
            Setting.ShowMessage(Setting.GetText("InfoCheckFailure"));
            this.Close();
        }
    }

    private void GetUpdateStatus(String status) {
        if (status.equals("1")) {
            Setting.LoginNick = textNickname.GetText().trim();
            // Stored Base64-encoded under LoginNick, while Setting.LoginNick holds the plain
            // trimmed nickname.
            Setting.SetConfig("LoginNick", Base64.encode(Setting.LoginNick.getBytes()));
            Setting.ShowMessage(String.format(Setting.GetText("UpdateInfoSuccess"), Setting.LoginNick));
            // A failing launcher refresh is ignored, so the window still closes after a successful
            // save.
            try {
                Setting.GetLauncher(context).UpdateUserStatus();
            } catch (Exception ex) {
            }
            this.Close();
        } else {
            // On failure a new code is shown and the input is cleared, so a retry needs the new
            // code; the window stays open.
            SetCheckCode();
            Setting.ShowMessage(Setting.GetText("UpdateInfoFailure"));
        }
    }

    private void updateInfo() {
        String userName = textUsername.GetText().trim();
        String nickName = textNickname.GetText().trim();
        String birthday = textBirthday.GetText().trim();
        String memo = textMemo.GetText().trim();
        // Both codes are lower-cased, so the comparison ignores case. An empty displayed code is
        // rejected even when the input is empty too.
        String verify = textVerify.GetText().trim().toLowerCase();
        String verify1 = textVerify1.GetText().trim().toLowerCase();
        // This local sex hides the field array and holds the spinner's selected display text,
        // which is the value the request sends.
        String sex = textSex.getSelectedItem().toString();
        if (verify.equals(verify1) && !verify1.equals("")) {
            // Nickname, birthday and memo are checked in that order. The first one that is empty
            // or fails Setting.HasSpecialChar shows its message and returns without sending a
            // request, and the current check code is kept.
            if(nickName.equals(""))
            {
                Setting.ShowMessage(Setting.GetText("NickIsNeed"));
                return;
            }
            else if(Setting.HasSpecialChar(nickName))
            {
                Setting.ShowMessage(Setting.GetText("NickHasSpecChar"));
                return;
            }
            if(birthday.equals(""))
            {
                Setting.ShowMessage(Setting.GetText("BirthdayIsNeed"));
                return;
            }
                else if(Setting.HasSpecialChar(birthday))
            {
                Setting.ShowMessage(Setting.GetText("BirthdayHasSpecChar"));
                return;
            }
            if(memo.equals(""))
            {
                Setting.ShowMessage(Setting.GetText("MemoIsNeed"));
                return;
            }
            else if(Setting.HasSpecialChar(memo))
            {
                Setting.ShowMessage(Setting.GetText("MemoHasSpecChar"));
                return;
            }

            // Every value is URL-encoded, and the password is Base64-encoded first. The phone
            // number and system info go with the form fields, and the reply comes back through
            // wtUpdate's listener.
            String url = Setting.WebRoot + "Tools/UpdateInfomation.aspx?mobile=" + UrlEncode.encode(Setting.GetPhoneNumber()) + "&user=" + UrlEncode.encode(userName) + "&pass=" + UrlEncode.encode(Base64.encode(Setting.LoginPass.getBytes())) + "&sex=" + UrlEncode.encode(sex) + "&nick=" + UrlEncode.encode(nickName) + "&birth=" + UrlEncode.encode(birthday) + "&intro=" + UrlEncode.encode(memo) + "&sysinfo=" + UrlEncode.encode(Setting.GetSystemInfo());
            wtUpdate.VisitUrl(url);
        } else {
            // A wrong or empty code shows a message and forces a fresh code.
            Setting.ShowMessage(Setting.GetText("VerifyIsNeed"));
            SetCheckCode();
        }
    }

    /**
     * 显示验证码
     */
    private void SetCheckCode() {
        // Called at construction, after a wrong code and after a failed save. The new code
        // replaces the shown one, and the input is emptied so an old entry cannot match it.
        textVerify1.SetText(Setting.GenerateCheckCode());
        textVerify.SetText("");
    }

    /**
     * 获取用户个人信息
     */
    private void GetInfo() {
        // Uses the same phone, user, password and system-info parameters as the save request but
        // sends no form fields. The reply is parsed by wtGet's listener and passed to GetUserInfo.
        String url = Setting.WebRoot + "Tools/GetUserInfo.aspx?mobile=" + UrlEncode.encode(Setting.GetPhoneNumber()) + "&user=" + UrlEncode.encode(Setting.LoginUser) + "&pass=" + UrlEncode.encode(Base64.encode(Setting.LoginPass.getBytes())) + "&sysinfo=" + UrlEncode.encode(Setting.GetSystemInfo());
        wtGet.VisitUrl(url);
    }
}
