/*
 * Lets the user choose between a mini-game role and a game role returned by a login. initData
 * reads both roles from the intent, puts the more recently used one in row one, and styles the
 * page from the current theme. Tapping a row only tracks the choice; the action button turns it
 * into LoginSession.selectedOpenId, then finishes the page and resumes the login through
 * LoginSession.loginCallback. The views must be found before initData uses them, and the listeners
 * are bound last.
 */
package com.xy.common.xysdk.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.ResourceLoader;
import com.xy.common.xysdk.data.MiniGameInfoResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.AppUtils;
import com.xy.common.xysdk.util.DrawableUtil;
import com.xy.common.xysdk.util.LoginSession;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class XYLoginRoleActivity extends BaseControlActivity {
    private ImageView backImage;
    private TextView titleView;
    private RelativeLayout layoutOne;
    private TextView nameOne;
    private TextView timeOne;
    private ImageView checkOne;
    private RelativeLayout layoutTwo;
    private TextView nameTwo;
    private TextView timeTwo;
    private ImageView checkTwo;
    private TextView actionButton;
    /**
     * Set in initData to 1 when the mini-game role's time is at least the game role's, else 2; it
     * records which role row one shows.
     */
    private int selectedRole = 1; // 最近登录的角色：小游戏角色-1，游戏角色-2
    /**
     * Defaults to 1, so pressing the action button without tapping a row picks row one, even
     * though both check marks start unchecked.
     */
    private int selectedRow = 1; // 用户点选的一行：第一行-1，第二行-2
    //登录是否来源于一键登录
    private boolean isFromOneKeyLogin = false;

    /**
     * Holds both roles and the openId; it stays null when the intent carries no usable extra,
     * which closes the page at once.
     */
    private MiniGameInfoResp miniGameInfoResp;
    private LinearLayout mainLayout;
    private View backgroundView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResId(this, "layout", "activity_xylogin_role"));
        initViews();
        initData();
        bindListeners();
    }

    private void initData() {
        try {
            Bundle bundle = getIntent().getExtras();
            // A missing bundle or a failed read leaves the flag false and the role info null
            // instead of crashing the page.
            isFromOneKeyLogin = bundle != null && bundle.getBoolean("wechatRoleLogin_isFromOneKeyLogin", false);
            miniGameInfoResp = (bundle != null ? (MiniGameInfoResp) bundle.getSerializable("wechatRoleLogin_role") : null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //没有角色信息，回调后关闭页面
        if (miniGameInfoResp == null) {
            // With no role info the login resumes as if no choice were made: the callback gets
            // null, the page closes, and the return keeps the code below from touching the null
            // info.
            if (LoginSession.loginCallback != null) {
                LoginSession.loginCallback.success(null);
            }
            finish();
            return;
        }
        // If the mini-game time throws, the game time is never parsed, so both stay 0 and the
        // mini-game role counts as most recent; a zero time also shows as an empty date.
        long miniLoginTime = 0L;
        long gameLoginTime = 0L;

        try {
            miniLoginTime = new Long(miniGameInfoResp.miniPlayerInfo.loginTime);
            gameLoginTime = new Long(miniGameInfoResp.playerInfo.loginTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //设置两个游戏里的角色名
        if (miniLoginTime >= gameLoginTime) {
            //小游戏角色最近登录
            selectedRole = 1;
            // Ties go to the mini-game role, so equal times put it in row one with selectedRole 1.
            nameOne.setText(miniGameInfoResp.miniPlayerInfo.rName);
            timeOne.setText("上次登录  " + formatTime(miniLoginTime));
            nameTwo.setText(miniGameInfoResp.playerInfo.rName);
            timeTwo.setText("上次登录  " + formatTime(gameLoginTime));
        } else {
            //游戏角色最近登录
            selectedRole = 2;
            // For example, a mini-game time of 500 and a game time of 900 put the game role in row
            // one.
            nameOne.setText(miniGameInfoResp.playerInfo.rName);
            timeOne.setText("上次登录  " + formatTime(gameLoginTime));
            nameTwo.setText(miniGameInfoResp.miniPlayerInfo.rName);
            timeTwo.setText("上次登录  " + formatTime(miniLoginTime));
        }

        // A background image is set only for non-default themes. When themePath contains
        // StringUtils.XYThemeName, portrait mode gets an empty image name, and landscape mode uses
        // a fixed 450 by 370 size instead of the theme's small-dialog size.
        if (!TextUtils.equals("xy3default/", ResourceLoader.themePath)) {
            // 背景初始化
            String bigImageName;
            if (ResourceLoader.themePath.contains(StringUtils.XYThemeName) && !AppUtils.isLandscape(this)) {
                bigImageName = "";
            } else {
                bigImageName = "xyyou2_bigdialogbackground.png";
            }
            if (ResourceLoader.themePath.contains(StringUtils.XYThemeName) && AppUtils.isLandscape(this))
                DrawableUtil.setBackgroundImage(this, backgroundView, 450, 370, bigImageName);
            else
                DrawableUtil.setBackgroundImage(this, backgroundView, XYTheme.littledialogbackgroundColorWidth, XYTheme.littledialogbackgroundColorHeight, bigImageName);
        }

        // The same theme-and-landscape test chooses a transparent fill for the main panel instead
        // of XYTheme.backgroundColor.
        if (ResourceLoader.themePath.contains(StringUtils.XYThemeName) && AppUtils.isLandscape(this))
            mainLayout.setBackground(DrawableUtil.createBackground(this, mainLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.transparent, XYTheme.UIRadius));
        else
            mainLayout.setBackground(DrawableUtil.createBackground(this, mainLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        // The button uses the packaged image when findImage finds it, otherwise a shape in
        // XYTheme.mainColor with XYTheme.buttonRadius.
        if (ResourceLoader.findImage(this, "xyyou2_clickbutton.png") != null) {
            DrawableUtil.setBackgroundImage(this, actionButton, XYTheme.buttonWidth, XYTheme.buttonHeight, "xyyou2_clickbutton.png");
        } else {
            actionButton.setBackground(DrawableUtil.createBackground(this, actionButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
        }
        DrawableUtil.setTextStyle(actionButton, XYTheme.buttonSize, XYTheme.buttonColor);
        DrawableUtil.setTextStyle(titleView, XYTheme.loginTipSize, XYTheme.primaryColor);
        DrawableUtil.setTextStyle(nameOne, XYTheme.buttonSize, XYTheme.primaryColor);
        DrawableUtil.setTextStyle(timeOne, XYTheme.buttonSize, XYTheme.supportColor);
        DrawableUtil.setTextStyle(nameTwo, XYTheme.buttonSize, XYTheme.primaryColor);
        DrawableUtil.setTextStyle(timeTwo, XYTheme.buttonSize, XYTheme.supportColor);

        checkOne.setImageBitmap(ResourceLoader.getBitmap(this, "xyyou2_pay_uncheck.png"));
        checkTwo.setImageBitmap(ResourceLoader.getBitmap(this, "xyyou2_pay_uncheck.png"));
        backImage.setImageBitmap(ResourceLoader.getBitmap(this, "xyyou2_gray_back.png"));

        titleView.setText("请选择要登录的角色");
        backImage.setVisibility(View.VISIBLE);
    }

    private void bindListeners() {
        // The page finishes before any callback runs; only logins from one-key login report a
        // cancel, and other logins close without calling loginCallback.
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 结束当前Activity
                finish();
                //登录角色，回调cancel
                if (isFromOneKeyLogin) {
                    if (XYLoginCenter.callback != null) {
                        XYLoginCenter.callback.onLoginCancel();
                    }
                }
            }
        });
        // Row taps only swap the check images and record selectedRow; nothing is sent until the
        // action button is pressed.
        layoutOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkOne.setImageBitmap(ResourceLoader.getBitmap(XYLoginRoleActivity.this, "xyyou2_pay_checked.png"));
                checkTwo.setImageBitmap(ResourceLoader.getBitmap(XYLoginRoleActivity.this, "xyyou2_pay_uncheck.png"));
                selectedRow = 1;
            }
        });
        layoutTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkOne.setImageBitmap(ResourceLoader.getBitmap(XYLoginRoleActivity.this, "xyyou2_pay_uncheck.png"));
                checkTwo.setImageBitmap(ResourceLoader.getBitmap(XYLoginRoleActivity.this, "xyyou2_pay_checked.png"));
                selectedRow = 2;
            }
        });
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row one shows selectedRole's role, so each test holds only when the chosen row
                // contains the mini-game role; choosing the game role leaves selectedOpenId as it
                // was.
                if (selectedRole == 1 && selectedRow == 1) {
                    LoginSession.selectedOpenId = miniGameInfoResp.openId;
                } else if (selectedRole == 2 && selectedRow == 2) {
                    LoginSession.selectedOpenId = miniGameInfoResp.openId;
                }
                finish();
                //继续登录流程
                if (LoginSession.loginCallback != null) {
                    LoginSession.loginCallback.success(null);
                }
            }
        });
    }

    private void initViews() {
        // Views are looked up by resource name through ResourceUtils.getResId, and initData uses
        // every one of them.
        backgroundView=this.findViewById(ResourceUtils.getResId(this, "id", "xy_view_bg_rolelogin"));
        mainLayout = this.findViewById(ResourceUtils.getResId(this, "id", "xy_ll_mainui_rolelogin"));
        actionButton = this.findViewById(ResourceUtils.getResId(this, "id", "xy_btn_action_rolelogin"));
        titleView = this.findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_title"));
        backImage = this.findViewById(ResourceUtils.getResId(this, "id", "iv_query_back"));

        layoutOne = this.findViewById(ResourceUtils.getResId(this, "id", "xy_rl_one_rolelogin"));
        nameOne = this.findViewById(ResourceUtils.getResId(this, "id", "xy_tv_name_one_rolelogin"));
        timeOne = this.findViewById(ResourceUtils.getResId(this, "id", "xy_tv_time_one_rolelogin"));
        checkOne = this.findViewById(ResourceUtils.getResId(this, "id", "xy_iv_box_one_rolelogin"));
        layoutTwo = this.findViewById(ResourceUtils.getResId(this, "id", "xy_rl_two_rolelogin"));
        nameTwo = this.findViewById(ResourceUtils.getResId(this, "id", "xy_tv_name_two_rolelogin"));
        timeTwo = this.findViewById(ResourceUtils.getResId(this, "id", "xy_tv_time_two_rolelogin"));
        checkTwo = this.findViewById(ResourceUtils.getResId(this, "id", "xy_iv_box_two_rolelogin"));
    }

    /**
     * Treats ts as seconds and multiplies by 1000 for Date, so 90 becomes 90000 milliseconds,
     * formatted as yyyy/MM/dd in the default time zone; a zero ts returns an empty string.
     */
    private String formatTime(long ts) {
        String result = "";
        if (ts == 0) {
            return result;
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            result = sdf.format(new Date(ts * 1000));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
