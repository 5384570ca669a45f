/*
 * Shows the invite-for-red-packets screen: a header image scaled to the screen width, four lines
 * of randomly generated claim messages, a link to a web guide, an invite button that needs contact
 * access, and a WeChat bind button. Binding runs in three steps that share umAuthListener:
 * doOauthVerify, then getPlatformInfo on the first completion, then a server call with the
 * returned unionid. The bind button's image and listener follow the cached MyInfo record, which
 * updateBindBtnState reads at start and again after a successful bind. onActivityResult hands
 * activity results to the share SDK that runs the authorization.
 */
package com.dorvolio.views;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvolio.R;
import com.dorvolio.addFriend.AddFriendsActivity;
import com.dorvolio.base.App;
import com.dorvolio.base.BaseActivity;
import com.dorvolio.model.MySelfInfo;
import com.dorvolio.network.HttpCallback;
import com.dorvolio.network.RetrofitHttpManager;
import com.dorvolio.network.mode.response.MyInfo;
import com.dorvolio.utils.SPUtil;
import com.dorvolio.utils.ToastUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class RedPacketActivity extends BaseActivity implements View.OnClickListener {

    private ImageView wx_link_btn ;
    private TextView title;
    private ImageView left_btn;
    private ImageView goto_invite_btn;

    private TextView text1;
    private TextView text2;
    private TextView text3;
    private TextView text4;

    private ImageView goto_bind_btn;
    /**
     * Obtained in onCreate and used for both authorization steps and for forwarding activity
     * results.
     */
    private UMShareAPI mShareAPI;
    /**
     * The platform that every authorization and profile request on this screen targets.
     */
    SHARE_MEDIA platform = SHARE_MEDIA.WEIXIN;

    private ImageView red_packets_header_img;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_red_packets);
        red_packets_header_img = (ImageView)findViewById(R.id.red_packets_header_img);

        int width =  getWindowManager().getDefaultDisplay().getWidth();
        // The height keeps the image's 135:81 aspect: a width of 1080 gives 648, 1000 gives 600.
        int height = width * 81 / 135;
        // These explicit width and height values replace the layout file's sizing, so the header
        // spans the full display width at the ratio computed above.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        red_packets_header_img.setLayoutParams(params);

        left_btn = (ImageView) findViewById(R.id.title_bar_left_btn);
        left_btn.setOnClickListener(this);
        title = (TextView)findViewById(R.id.title_bar_text);
        title.setText("邀请亲朋好友领取红包");
        wx_link_btn = (ImageView)findViewById(R.id.wx_link_btn);
        wx_link_btn.setOnClickListener(this);

        goto_invite_btn = (ImageView)findViewById(R.id.goto_invite_btn);
        goto_invite_btn.setOnClickListener(this);
        goto_bind_btn = (ImageView)findViewById(R.id.goto_bind_btn);
        // Must run after goto_bind_btn is looked up, because it sets that view's image and
        // listener.
        updateBindBtnState();

        mShareAPI = UMShareAPI.get(this);

        text1 = (TextView)findViewById(R.id.text1);
        text2 = (TextView)findViewById(R.id.text2);
        text3 = (TextView)findViewById(R.id.text3);
        text4 = (TextView)findViewById(R.id.text4);

        DecimalFormat dcmFmt = new DecimalFormat("0.00");
        Random rand = new Random();
        // Each amount is a fraction in [0,1) plus 8 or 9, chosen by whether a random value from 2
        // to 11 is even. For example, 0.4567 with an even pick gives 9.4567, which the two-decimal
        // format shows as "9.46". After rounding, amounts fall between 8.00 and 10.00.
        float f1 = rand.nextFloat() +  ( (rand.nextInt(10 ) + 2) % 2 == 0 ? 9 : 8);
        float f2 = rand.nextFloat() + ( (rand.nextInt(10 ) + 2) % 2 == 0 ? 9 : 8);
        float f3 = rand.nextFloat() + ( (rand.nextInt(10 ) + 2) % 2 == 0 ? 9 : 8);
        float f4 = rand.nextFloat() + ( (rand.nextInt(10 ) + 2) % 2 == 0 ? 9 : 8);

        String money1 = dcmFmt.format(f1);
        String money2 = dcmFmt.format(f2);
        String money3 = dcmFmt.format(f3);
        String money4 = dcmFmt.format(f4);

        Random ra =new Random();

        // Each line shows asterisks followed by three random digits, for example 用户***407, then
        // the amount in yuan.
        text1.setText("用户***" + ra.nextInt(10)+""+ra.nextInt(10)+""+ra.nextInt(10)
                 + "  领取了微信红包"+money1+"元");
        text2.setText("用户***" + ra.nextInt(10)+""+ra.nextInt(10)+""+ra.nextInt(10)+
                "  领取了微信红包"+money2+"元");
        text3.setText("用户***" + ra.nextInt(10)+""+ra.nextInt(10)+""+ra.nextInt(10)+
                "  领取了微信红包"+money3+"元");
        text4.setText("用户***" + ra.nextInt(10)+""+ra.nextInt(10)+""+ra.nextInt(10)+
                "  领取了微信红包"+money4+"元");
    }

    //更新绑定按钮状态

    private void updateBindBtnState(){

        // When no profile is cached, the button keeps its layout state and gets no listener here.
        // An account that is already bound loses the click listener and shows the bound image, so
        // a second bind can't start. An unbound account gets the bind image with this activity as
        // its listener.
        MyInfo myInfo = SPUtil.getObject("key_my_info", MyInfo.class);
        if (myInfo != null) {
            if (myInfo.isHasUnionid()) {
                goto_bind_btn.setOnClickListener(null);
                goto_bind_btn.setImageResource(R.drawable.has_binded_btn_img);
            } else {
                goto_bind_btn.setImageResource(R.drawable.goto_bind_btn_img);
                goto_bind_btn.setOnClickListener(this);
            }
        }
    }
/*
微信绑定
 */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }
        // Both steps report here, because the profile request reuses this same listener. The first
        // completion starts the profile request, and the second passes the profile's unionid to
        // the server. Any other action value is ignored.
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            if (action == 0) { // 0 授权 2 拉起资料页
                mShareAPI.getPlatformInfo(RedPacketActivity.this, platform, umAuthListener);
            } else if (action == 2) {
                String unionid = data.get("unionid");
                bind_wx_unionid(unionid);
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // An error or a cancel in either step ends the flow with a toast and leaves the button
            // unchanged.
            Toast.makeText(getApplicationContext(), "Authorize fail", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(getApplicationContext(), "Authorize cancel", Toast.LENGTH_SHORT).show();
        }
    };
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_bar_left_btn:
                finish();
                break;
            case R.id.goto_invite_btn:
                // When permission is missing, the request is fired and nothing opens here.
                // onRequestPermissionsResult starts AddFriendsActivity once the permission is
                // granted.
                if(checkContactPermission()){
                    Intent intent = new Intent(this,AddFriendsActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.wx_link_btn:
                Intent intent2 = new Intent(this,PrprWebViewActivity.class);
                intent2.putExtra("title","如何关注公众号");
                intent2.putExtra("link","http://cdn.sample-live.example/mp_guide/WechatMPGuide.html");
                startActivity(intent2);
                break;
            case R.id.goto_bind_btn:
                // Starts authorization; the rest of the bind continues in umAuthListener.
                mShareAPI.doOauthVerify(this, platform, umAuthListener);
                break;

        }
    }

    /**
     * Posts the current user ID and the WeChat unionid. On retcode 0 the cached MyInfo is marked
     * bound, written back, and the button is refreshed. Any other code shows the server's retmsg.
     * A body that isn't JSON or lacks retcode shows the bind-failed text.
     */
    private void bind_wx_unionid(String unionid){
        Map<String, String> param = new HashMap<>();
        param.put("userID", MySelfInfo.getInstance().getId());
        param.put("unionid",unionid);
        RetrofitHttpManager.getInstance().httpInterface.bind_wx_unionid(RetrofitHttpManager.getInstance().buildParam(param)).enqueue(new HttpCallback() {
            @Override
            public void OnSucceed(String result) {
                try{
                    JSONObject object = new JSONObject(result);
                    int ret = object.getInt("retcode");
                    if(ret == 0){
                        MyInfo myInfo = SPUtil.getObject("key_my_info", MyInfo.class);
                        if(myInfo != null){
                            myInfo.setHasUnionid(true);
                        }
                        SPUtil.putObject("key_my_info", myInfo);
                        updateBindBtnState();
                        ToastUtil.showShort(App.getInstance().getString(R.string.bind_weixin_success));
                    }else{
                        ToastUtil.showShort(object.getString("retmsg"));
                    }
                }catch (Exception e){
                    ToastUtil.showShort(App.getInstance().getString(R.string.bind_weixin_fail));
                }

            }

            @Override
            public void OnFailed(int ret, String result) {
                ToastUtil.showShort(App.getInstance().getString(R.string.bind_weixin_fail));
            }
        });

    }

    /**
     * Returns true only when READ_CONTACTS is already granted. Otherwise it requests the
     * permission under code 10001 and returns false, so the caller waits for
     * onRequestPermissionsResult.
     */
    private  boolean checkContactPermission() {
        boolean flag = false;
        int permissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS},
                    10001);
        } else {
            flag = true;
        }
        return flag;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Matches the 10001 request from checkContactPermission; a denial or an empty result opens
        // nothing.
        if(requestCode == 10001 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            Intent intent = new Intent(this,AddFriendsActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gives the share SDK the results of activities it launched for authorization.
        mShareAPI.onActivityResult(requestCode, resultCode, data);

    }

}
