/*
 * Shows the merchant's account page: it inflates the layout, looks up its views and routes every
 * click through one switch. The shop details, unread-message badge and qiandao button state are
 * fetched from the server by three requests. These run each time the fragment resumes and again
 * when shuaxin is tapped. Each request builds a parameter map and passes it with an endpoint to
 * Model.send, and its callback writes the parsed JSON straight into the view fields. Navigation
 * collects one Intent per click and starts it once at the end, while dialogs and requests are
 * handled inline.
 */
package com.telnebex.serve.module.user.v;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telnebex.serve.R;
import com.telnebex.serve.WebActivity;
import com.telnebex.serve.base.TelneBexBaseFragment;
import com.telnebex.serve.module.Model;
import com.telnebex.serve.module.OnRequestCallBack;
import com.telnebex.serve.util.ActivityManage;
import com.telnebex.serve.util.AppUtil;
import com.telnebex.serve.util.LogUtil;
import com.telnebex.serve.util.ToastUtil;
import com.telnebex.serve.util.UserData;
import com.telnebex.serve.wxapi.WXPayEntryActivity;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFragment extends TelneBexBaseFragment implements View.OnClickListener{


    /**
     * View references filled once in initView and then read by the click handler and the request
     * callbacks, so initView must run before any of them.
     */
    LinearLayout user,aboutMy,getZengsong,help,alterPwd,msgCentre,activityRecord,expenseRecord,payRecord,shopVip;
    ImageView right,isVip;
    TextView title,myCode,coll,myMoney,telnebexMoney,shopName,vipText,msgNum;
    SimpleDraweeView image;
    Button pay;
    Button  qiandao;
    LinearLayout qiandaoLayout;
    Button shuaxin;
    View qiandaoLine;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        View v = inflater.inflate(R.layout.fragment_user, container, false);
        initView(v);
        return v;
    }


    @Override
    public void onResume() {
        // Refreshing here rather than once in onCreateView means the balances, badge and qiandao
        // state are reloaded whenever the user comes back from any screen this fragment opened,
        // such as the pay screen.
        super.onResume();
        getData();
        getMsgNum();
        getIsQianDao();
    }

    @Override
    protected void initView(View v) {
        title = v.findViewById(R.id.title);
        myCode = v.findViewById(R.id.my_code);
        coll = v.findViewById(R.id.coll);
        image = v.findViewById(R.id.simpleDraweeView);
        right = v.findViewById(R.id.right);
        myMoney = v.findViewById(R.id.my_money);
        telnebexMoney = v.findViewById(R.id.telnebex_money);
        shopName = v.findViewById(R.id.stop_name);
        isVip = v.findViewById(R.id.is_vip);
        vipText = v.findViewById(R.id.vip_text);
        pay = v.findViewById(R.id.pay);
        shopVip = v.findViewById(R.id.shop_vip);
        payRecord = v.findViewById(R.id.pay_record);
        expenseRecord = v.findViewById(R.id.expense_record);
        activityRecord = v.findViewById(R.id.activity_record);
        msgCentre = v.findViewById(R.id.msg_centre);
        alterPwd = v.findViewById(R.id.alter_pwd);
        help = v.findViewById(R.id.help);
        aboutMy = v.findViewById(R.id.about_my);
        getZengsong = v.findViewById(R.id.get_zengsong);
        user = v.findViewById(R.id.user);
        qiandao = v.findViewById(R.id.qiandao);
        qiandaoLine = v.findViewById(R.id.qiandao_line);
        qiandaoLayout = v.findViewById(R.id.qiandao_layout);
        shuaxin = v.findViewById(R.id.shuaxin);
        msgNum = v.findViewById(R.id.msg_num);

        // Listeners are attached only after every lookup above, so setView never sees an
        // unassigned field.
        setView(v);
    }

    @Override
    protected void setView(View v) {


        title.setText("个人中心");
        // The fragment itself is the single listener for these fifteen views, and onClick tells
        // them apart by view id.
        myCode.setOnClickListener(this);
        right.setOnClickListener(this);
        pay.setOnClickListener(this);
        shopVip.setOnClickListener(this);
        payRecord.setOnClickListener(this);
        expenseRecord.setOnClickListener(this);
        activityRecord.setOnClickListener(this);
        msgCentre.setOnClickListener(this);
        alterPwd.setOnClickListener(this);
        help.setOnClickListener(this);
        aboutMy.setOnClickListener(this);
        getZengsong.setOnClickListener(this);
        user.setOnClickListener(this);
        qiandao.setOnClickListener(this);
        shuaxin.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Stays null for branches that handle the click themselves (dialogs, toast, requests), so
        // the check at the end starts an activity only for navigation branches.
        Intent intent=null;
        switch (view.getId()){
            case R.id.my_code:
                code();
                break;
            case R.id.right:
                // Confirmation dialog: the positive button dismisses it, starts ActivityLogin and
                // then calls ActivityManage.clear(), in that order, while the negative button only
                // dismisses it.
                final Dialog dialog=new Dialog(getActivity(),R.style.SetDialog);
                dialog.setContentView(R.layout.dialog);
                Button positive=dialog.findViewById(R.id.positiveButton);
                Button negative=dialog.findViewById(R.id.negativeButton);
                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        Intent intent=new Intent(getActivity(), ActivityLogin.class);

                        startActivity(intent);
                        ActivityManage.clear();
                    }
                });
                negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            case R.id.pay:
                intent = new Intent(getActivity(),WXPayEntryActivity.class);
                break;
            case R.id.shop_vip:
                ToastUtil.show(getActivity(),"暂未开放,敬请期待");
                break;
            case R.id.pay_record:
                intent = new Intent(getActivity(),ActivityPayRecord.class);
                break;
            case R.id.expense_record:
                intent = new Intent(getActivity(),ActivityExpenseRecord.class);
                break;
            case R.id.activity_record:
                intent = new Intent(getActivity(),ActivityActivityRecord.class);
                break;
            case R.id.msg_centre:
                intent = new Intent(getActivity(),ActivityMsgCentre.class);
                break;
            case R.id.alter_pwd:
                intent = new Intent(getActivity(),ActivityFindPassword.class);
                // Adds a title string under the key title to the launch.
                intent.putExtra("title","修改密码");
                break;
            case R.id.help:
                intent = new Intent(getActivity(),ActivityHelp.class);
                break;
            case R.id.about_my:
                // The three WebActivity branches differ only in the url and title extras they put
                // on the same Intent.
                intent =new Intent(getActivity(), WebActivity.class);
                intent.putExtra("url", "http://api.merchant-service.example/Configure/RuleExplain/About");
                intent.putExtra("title", "关于我们");
                break;
            case R.id.get_zengsong:
                intent =new Intent(getActivity(), WebActivity.class);
                intent.putExtra("url", "http://api.merchant-service.example/Configure/RuleExplain/GetSysGold");
                intent.putExtra("title", "赠送金规则");
                break;
            case R.id.user:
                intent =new Intent(getActivity(), WebActivity.class);
                intent.putExtra("url", "http://api.merchant-service.example/Configure/RuleExplain/UserAgreement");
                intent.putExtra("title", "用户协议");
                break;
            case R.id.qiandao:
                qiandao();
                break;
            case R.id.shuaxin:
                // Reruns the same three requests as onResume, so a manual refresh and a resume
                // leave the page in the same state.
                getData();
                getMsgNum();
                getIsQianDao();
                break;
        }
        if (intent!=null) {
            startActivity(intent);
        }
    }
    /**
     * Sends only the user id; the button is greyed out and made unclickable only when the
     * response's code is 0. Any other code, or a body that fails to parse, leaves it as it was.
     */
    private void qiandao(){
        // A TreeMap keeps the parameters ordered by key; the same pattern is used by every request
        // here.
        Map map = new TreeMap();
        map.put("userid",new UserData(getActivity()).getUserId());

        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object=new JSONObject(result);
                    if (object.optInt("code") == 0) {
                        qiandao.setBackgroundResource(R.drawable.button_false);
                        qiandao.setClickable(false);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure() {

            }
        },"http://api.merchant-service.example/api/Merchant/SignGiveGold");

    }

    /**
     * Builds a dialog holding a 300 by 300 QR bitmap made by AppUtil.createQRImage from the
     * merchant id (getMid), closed by its exit icon.
     */
    private void code(){
        final Dialog dialog=new Dialog(getActivity(),R.style.SetDialog);
        dialog.setContentView(R.layout.dalog_er_code);
        ImageView dialogExit = dialog.findViewById(R.id.dialog_exit);
        ImageView image=dialog.findViewById(R.id.image);
        LogUtil.d("TAG","W="+image.getWidth()+"--"+image.getHeight());
        // The requested size is fixed at 300 by 300, because the ImageView's own width and height
        // are read before the dialog is shown and laid out.
        image.setImageBitmap(AppUtil.createQRImage(new UserData(getActivity()).getMid(),300,300));
        dialogExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Reads the shop record under data and fills the header. If data is absent, nothing on screen
     * changes.
     */
    public void getData(){
        Map map = new TreeMap();

        map.put("userid",new UserData(getActivity()).getUserId());

        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    JSONObject data = object.optJSONObject("data");
                    if (data!=null){
                        // optInt yields 0 when CollectionCount is missing, so the label then shows
                        // a count of 0; a count of 12 gives "被收藏: 12人".
                        coll.setText("被收藏: "+data.optInt("CollectionCount")+"人");

                        JSONArray arrayImage=data.optJSONArray("MerchantImg");
                        if (arrayImage!=null){
                            // Picks the first image flagged IsCover and stops. If none is flagged,
                            // the avatar keeps its previous picture.
                            for (int i=0;i<arrayImage.length();i++){
                                JSONObject imageData=arrayImage.getJSONObject(i);
                                if (imageData.optBoolean("IsCover")) {
                                    // getJSONObject throws when ResourcesInfo is missing, and the
                                    // catch below then skips every later step, so the name,
                                    // balances and VIP state are not updated on that pass.
                                    AppUtil.setImage(image, imageData.getJSONObject("ResourcesInfo").optString("HttpsPath"));
                                    break;
                                }
                            }
                        }

                        shopName.setText(data.optString("Name"));
                        // Both balances go through optInt, so a missing or non-numeric value shows
                        // as 0 and a value of 50 shows as "50".
                        myMoney.setText(data.optInt("RechargeGold")+"");
                        telnebexMoney.setText(data.optInt("SysGold")+"");
                        if (data.optBoolean("IsVip")) {
                            isVip.setVisibility(View.VISIBLE);
                            // VipTime goes through AppUtil.text with the 'T' character, and the
                            // result is wrapped in a font tag that Html.fromHtml turns into
                            // coloured text.
                            String t="会员到期时间: <font color=\"#fff8b4d\">"+AppUtil.text(data.optString("VipTime"),'T')+"</font> ";
                            vipText.setText(Html.fromHtml(t));

                        }else {
                            // Only the badge is hidden in this branch; vipText is not touched.
                            isVip.setVisibility(View.GONE);
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure() {

            }
        },"http://api.merchant-service.example/api/Merchant/GetShopInfo");

    }

    /**
     * Sends both the user id and the merchant id, and uses the integer in data only to show or
     * hide the badge; the number itself is not displayed.
     */
    private void getMsgNum(){

        Map map = new TreeMap();
        map.put("userid",new UserData(getActivity()).getUserId());
        map.put("shopid",new UserData(getActivity()).getMid());

        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object=new JSONObject(result);
                    LogUtil.d("TAG",object.optInt("data")+"-----------------1");
                    // A missing or non-numeric data field reads as 0 and hides the badge, while a
                    // value of 3 shows it.
                    if (object.optInt("data")>0) {
                        msgNum.setVisibility(View.VISIBLE);
                    }else {
                        msgNum.setVisibility(View.GONE);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

            }
        },"http://api.merchant-service.example/api/Other/GetMsgCount");

    }

    /**
     * Asks whether qiandao is currently allowed and styles the button from the boolean result.
     */
    private void getIsQianDao(){
        Map map = new TreeMap();
        map.put("userid",new UserData(getActivity()).getUserId());

        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                LogUtil.d("TAG",result+"---签到");
                try {
                    JSONObject object=new JSONObject(result);
                    // true enables the button with the button_true background. false, or a missing
                    // field read as false by optBoolean, disables it in the same way qiandao()
                    // does after a successful call, so a later refresh agrees with that state.
                    if (object.optBoolean("result")) {
                        qiandao.setBackgroundResource(R.drawable.button_true);
                        qiandao.setClickable(true);

                    }else{
                        qiandao.setBackgroundResource(R.drawable.button_false);
                        qiandao.setClickable(false);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure() {

            }
        },"http://api.merchant-service.example/api/Merchant/GetShopIsSign");
    }

}
