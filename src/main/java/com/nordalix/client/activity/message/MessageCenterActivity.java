/*
 * Shows the locally stored push messages grouped by day, and lets the user expand a day, delete
 * one message or all of them, and open the screen a message points to. onCreate binds the views,
 * wires the clicks and builds the handlers, then calls load. load runs a background thread that
 * fills the shared static BusinessInfo.pushMessageList from storage when it is empty, then signals
 * showDataHandler. On the main thread that handler either renders the groups through
 * renderMessageListView or shows the empty state. Deletions edit the same shared list and write it
 * back with GlobalHelper.savePushMessageToShare. Tapping a message parses its pipe-separated data
 * in checkPushMessage and routes it by its action code.
 */
package com.nordalix.client.activity.message;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordalix.client.BaseActivity;
import com.nordalix.client.BaseInterface;
import com.nordalix.client.HomeActivity;
import com.nordalix.client.R;
import com.nordalix.client.activity.active.ActiveDetailActivity;
import com.nordalix.client.activity.community.CommunityActivity;
import com.nordalix.client.activity.dealer.FourSActivity;
import com.nordalix.client.activity.dialog.LoadingMsgDialog;
import com.nordalix.client.activity.dialog.PublicDialog;
import com.nordalix.client.activity.insurance.InsuranceQueryIndexActivity;
import com.nordalix.client.activity.insurance.InsuranceQueryResultDetailActivity;
import com.nordalix.client.activity.news.GroupPicNewsActivity;
import com.nordalix.client.activity.news.NewsDetailActivity;
import com.nordalix.client.activity.sale.SaleSearchActivity;
import com.nordalix.client.activity.service.ServiceCenterActivity;
import com.nordalix.client.activity.shop.ShopGoodsDetailActivity;
import com.nordalix.client.activity.shop.ShopHomeActivity;
import com.nordalix.client.activity.traffic.TrafficBreakQueryActivity;
import com.nordalix.client.activity.user.MemberCenterActivity;
import com.nordalix.client.activity.user.MyCardsActivity;
import com.nordalix.client.activity.user.MyCarsActivity;
import com.nordalix.client.activity.user.MyCouponsListActivity;
import com.nordalix.client.activity.user.MyJoinedActivity;
import com.nordalix.client.activity.user.MyServiceOrderActivity;
import com.nordalix.client.activity.user.MyShopOrderActivity;
import com.nordalix.client.activity.user.UserLoginActivity;
import com.nordalix.client.comm.BusinessInfo;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.helper.GlobalHelper;
import com.nordalix.client.model.MessageBox;
import com.nordalix.client.model.PushMessage;

import java.util.Iterator;

/**
 * 本地消息列表显示及操作
 */
public class MessageCenterActivity extends BaseActivity implements BaseInterface{
    
    /**
     * 消息列表‘全部清除’按钮
     */
    LinearLayout clearAllMsgButton;
    
    /**
     * 消息列表‘全部清除’按钮图片
     */
    ImageView clearAllMsgImageView;
    
    /**
     * 消息中心标题
     */
    TextView navgateTitleTextView;

    /**
     * 本地消息列表总条目计数视图
     */
    TextView msgCountTextView;
    
    /**
     * 消息列表
     */
    LinearLayout msgListView;
    
    /**
     * 消息列表区域视图，包含列表
     */
    LinearLayout msgView;
    
    /**
     * 无消息显示视图
     */
    LinearLayout noDataStateView;
    
    /**
     * 数据加载中的提示视图
     */
    LinearLayout dataLoadingStateView;
    
    /**
     * 消息列表加载错误提示关键字
     */
    TextView errMsgTextView;
    
    /**
     *  消息列表加载错误时，提示文字下方的显示区域，点击此视图触发重新加载
     * 
     */
    LinearLayout reloadView;
    
    /***
     * 返回按钮
     */
    LinearLayout backButton;
    
    /**
     * 消息列表加载中的提示框
     */
    LoadingMsgDialog progressDialog;
    
    /**
     * 本地消息总条数
     */
    int msgCount = 0;
    
    /**
     *  加载本地消息完毕后，触发UI刷新的执行句柄
     *  
     */
    Handler showDataHandler;
    
    /**
     * 当有新消息到来时，重新加载消息列表的执行句柄，在handler() 方法内赋值
     * 
     */
    public static Handler referishMsgboxHandler;
    /**
     * Private copy of the handler stored in the static referishMsgboxHandler. It lets onDestroy
     * tell whether the static field still points at this instance's handler before clearing it, so
     * a newer instance's handler is never cleared.
     */
    private Handler ownReferishMsgboxHandler;
    
    /**
     * 删除 {@link #msgListView} 上某天下的一条消息且该天仍有消息时，将该天的消息计数减一
     */
    Handler referishDayMsgTotalHandler;
    
    /**
     * Setup order matters. event() attaches listeners to views found by init(), and load() starts
     * a thread that posts to showDataHandler, so handler() has to run before load(), or the thread
     * would call sendEmptyMessage on a null field.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_center);
       
        // Posts a Message carrying Boolean true to HomeActivity.hideMsgFlagHandle. This only
        // happens when that static handler has been set; otherwise the step is skipped.
        if(HomeActivity.hideMsgFlagHandle!=null){
            Message message=new Message();
            message.obj=true;
            HomeActivity.hideMsgFlagHandle.sendMessage(message);
        }
        
        init();
        event();
        handler();
        
        load();
    }

    /**
     * Drops any pending reload messages queued on this instance's handler. The shared static hook
     * is cleared only when it still refers to this instance, so later callers never reach a
     * destroyed screen.
     */
    @Override
    protected void onDestroy() {
        if(ownReferishMsgboxHandler!=null){
            ownReferishMsgboxHandler.removeCallbacksAndMessages(null);
            // The identity check matters because a second instance created later would have
            // replaced the static field with its own handler, which must stay in place.
            if(referishMsgboxHandler==ownReferishMsgboxHandler) referishMsgboxHandler=null;
        }
        super.onDestroy();
    }

    /**
     * Binds the view fields and sets the title text. The remaining layout state is set later by
     * showDataHandler.
     */
    @Override
    public void init() {
        clearAllMsgButton = (LinearLayout)findViewById(R.id.clearMsgButton);

        navgateTitleTextView = (TextView)findViewById(R.id.navgetTitleTextView);
        navgateTitleTextView.setText(getString(R.string.msg_center_nav_title));
        
        msgCountTextView = (TextView)findViewById(R.id.msgCountTextView);
        
        msgListView = (LinearLayout)findViewById(R.id.msgListView);
        msgView = (LinearLayout)findViewById(R.id.msgView);
        
        noDataStateView = (LinearLayout)findViewById(R.id.noDataStateView);
        dataLoadingStateView = (LinearLayout)findViewById(R.id.dataLoadingStateView);
        
        errMsgTextView = (TextView)findViewById(R.id.errMsgTextView);
        reloadView = (LinearLayout)findViewById(R.id.reloadView);
    }

    /**
     * Wires two actions: tapping the error area reloads the list, and the clear-all button opens a
     * confirmation dialog.
     */
    @Override
    public void event() {
        reloadView.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                load();
                
            }
        });
        
        clearAllMsgButton.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                
                // The confirmation dialog is built from PublicDialog's layout. Its confirm button,
                // message text and close icon are looked up by id after show(), once the content
                // has been inflated.
                final Dialog dialog = new PublicDialog(MessageCenterActivity.this, R.style.PubDialogStyle);
                dialog.show();
                Button ok_but = (Button)dialog.findViewById(R.id.sureButton);
                TextView dialog_msg = (TextView) dialog.findViewById(R.id.msgTextView);
                dialog_msg.setText(getString(R.string.msg_center_confirm_clear_all_msg));
                ImageView closeButton = (ImageView)dialog.findViewById(R.id.closeDialogButton);
                
                ok_but.setOnClickListener(new OnClickListener(){

                    @Override
                    public void onClick(View v){
                        
                        // Clear-all overwrites the stored message box and empties the in-memory
                        // list. Because load() re-reads storage only when the list is empty, the
                        // reload that follows reads the just-overwritten storage instead of
                        // rendering stale items.
                        SystemConfig.setMessageBox(MessageCenterActivity.this, "");
                        BusinessInfo.pushMessageList.clear();
                        
                        // The total counter is reset right away. When the list turns out to be
                        // empty, showDataHandler does not rewrite msgCountTextView, so this
                        // assignment is what leaves it at "(0)".
                        msgCountTextView.setText("(0)");
                                                
                        load();
                        dialog.dismiss();
                    }
                });
                
                closeButton.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

            }});
    }
    
    /**
     * 加载本地消息：列表为空时从本地存储读取，然后通知 {@link #showDataHandler} 刷新视图。
     * 新消息到来时由{@link #referishMsgboxHandler} 句柄触发重新加载。
     * <p>消息按日期分组，由 {@link BusinessInfo#pushMessageList} 中的 {@link MessageBox} 渲染出来
     * 
     */
    private void load(){
        // The loading indicator is shown on the calling thread, which must be the main thread
        // because the method touches a view. showDataHandler hides it again after the data
        // arrives.
        dataLoadingStateView.setVisibility(LinearLayout.VISIBLE);
        new Thread(){
            public void run(){
                // Storage is read only when the shared list is empty. A list that already holds
                // messages, such as one just edited by deleteMsg, is rendered as is rather than
                // replaced from storage.
                if(BusinessInfo.pushMessageList.size()==0)
                    GlobalHelper.loadPushMeesageWithShare(MessageCenterActivity.this);
                // The worker thread never touches views. It hands control back through
                // showDataHandler, which was created on the main thread and so runs its
                // handleMessage there.
                showDataHandler.sendEmptyMessage(0);

            }
        }.start(); 
    }

    /**
     * Creates three main-thread handlers: one to show loaded data, one to reload when new messages
     * come in, and one to decrement a day's counter after a single deletion.
     */
    @Override
    public void handler() {
        // 刷新渲染视图，在消息加载线程之后调用
        showDataHandler=new Handler(){
            public void handleMessage(Message msg){
                // Both a null list and an empty list lead to the no-data state. Only a non-empty
                // list is rendered and made visible.
                if(BusinessInfo.pushMessageList !=null && BusinessInfo.pushMessageList.size() > 0){
                    renderMessageListView();
                    msgView.setVisibility(LinearLayout.VISIBLE);
                    noDataStateView.setVisibility(LinearLayout.GONE);
                }else{
                    msgView.setVisibility(LinearLayout.GONE);
                    errMsgTextView.setText(getString(R.string.msg_center_msg_empty));
                    noDataStateView.setVisibility(LinearLayout.VISIBLE);
                }
                // The loading indicator is hidden in both branches, so a failed or empty load
                // never leaves it spinning.
                dataLoadingStateView.setVisibility(LinearLayout.GONE);
            }
        };
        
        // 当有新消息到来时重新加载
        referishMsgboxHandler=ownReferishMsgboxHandler=new Handler(){
            public void handleMessage(Message msg){
                // 嵌套线程去读取
                load();
            }
        };
        
        // msg.obj must be the TextView holding a day's "(n)" counter. The handler strips the
        // brackets, subtracts one, and writes the result back.
        referishDayMsgTotalHandler=new Handler(){
            public void handleMessage(Message msg){
                TextView dayMsgTotalTextView = (TextView)msg.obj;
                if(dayMsgTotalTextView !=null){
                    // Example: "(3)" becomes "3", then total 2, then "(2)". If the stripped text
                    // is empty, nothing is parsed. A result below zero is not written, so the
                    // counter stops at "(0)".
                    String temp=dayMsgTotalTextView.getText().toString().replace("(", "").replace(")", "");
                    if(!TextUtils.isEmpty(temp)){
                          int total=Integer.parseInt(temp)-1;
                          if(total>=0){
                              dayMsgTotalTextView.setText("("+String.valueOf(total)+")");
                          }
                         
                    }
                }
                
            }
        };
    }
    
    // 根据时间单位渲染消息列表视图
    private void renderMessageListView(){
        // The total is rebuilt from zero on every render, and the old rows are removed first, so
        // reloading never duplicates rows or doubles the count.
        msgCount=0;
        msgListView.removeAllViews();
        PushMessage p=new PushMessage();
        final LayoutInflater inflater = getLayoutInflater();
        
        // Each MessageBox is one day. It gets a header row holding a nested subMsgListView, and
        // the loop fills that nested view with one row per PushMessage.
        for(final MessageBox messageBox : BusinessInfo.pushMessageList){
            final String date=messageBox.getDate();
            final View convertView = inflater.inflate(R.layout.message_center_list_item,null);
            final ImageView downIcoImageView=(ImageView)convertView.findViewById(R.id.downIcoImageView);
            LinearLayout itemView=(LinearLayout)convertView.findViewById(R.id.itemView);
            final LinearLayout subMsgListView=(LinearLayout)convertView.findViewById(R.id.subMsgListView);
            // Tapping a day header toggles its message list. Collapsing hides it and shows the
            // right-pointing icon; expanding plays the fade animation and shows the down icon.
            itemView.setOnClickListener(new OnClickListener(){

                @Override
                public void onClick(View v) {
                    if(subMsgListView.getVisibility()==LinearLayout.VISIBLE){
                        subMsgListView.setVisibility(LinearLayout.GONE);
                        downIcoImageView.setImageResource(R.drawable.right);
                    }else{
                        Animation animation=AnimationUtils.loadAnimation(MessageCenterActivity.this, R.anim.fade);
                        subMsgListView.setAnimation(animation);
                        subMsgListView.setVisibility(LinearLayout.VISIBLE);
                        downIcoImageView.setImageResource(R.drawable.down);
                    }
                }});
            TextView msgDateTextView=(TextView)convertView.findViewById(R.id.msgDateTextView);
            msgDateTextView.setText(messageBox.getDate());
            final TextView msgDateCountTextView=(TextView)convertView.findViewById(R.id.msgDateCountTextView);
            int dayMsgCount=0;
            int j=0;
            // dayMsgCount counts the messages in the current day, while msgCount keeps a running
            // total across all days. Example: days with 3 and 1 messages show "(3)" and "(1)", and
            // the total shows "(4)".
            for(final PushMessage pushMessage:messageBox.getPushMessages()){
                dayMsgCount+=1;
                msgCount+=1;
                final String msgID=pushMessage.getPushTaskID();
                final View view;
                // The first message of a day (j == 0) uses message_center_sub_item. Every later
                // message in that day uses message_center_sub_item_2.
                if(j==0)
                    view = inflater.inflate(R.layout.message_center_sub_item,null);
                else
                    view = inflater.inflate(R.layout.message_center_sub_item_2,null);
                final String msgData=pushMessage.getMessageData();
                LinearLayout itemView2=(LinearLayout)view.findViewById(R.id.itemView);
                // The message data is split on '|', and field index 2 (the type number, as
                // checkPushMessage reads it) decides clickability. Type "00" rows stay inert. Any
                // other type shows the jump icon and opens its target through checkPushMessage.
                // Data with fewer than three fields throws here.
                String msgCategory=pushMessage.getMessageData().split("\\|")[2];
                if(msgCategory.equals("00")){
                    itemView2.setClickable(false);
                }else{
                    ImageView jumpActivityImageView = (ImageView)view.findViewById(R.id.jumpActivityImageView);
                    jumpActivityImageView.setVisibility(ImageView.VISIBLE);
                    itemView2.setOnClickListener(new OnClickListener(){

                        @Override
                        public void onClick(View v) {
                            checkPushMessage(msgData);
                        }});
                }
                
                TextView msgContextTextView=(TextView)view.findViewById(R.id.msgContextTextView);
                msgContextTextView.setText(pushMessage.getMessageContext());
                TextView msgTimeTextView=(TextView)view.findViewById(R.id.msgTimeTextView);
                msgTimeTextView.setText(pushMessage.getAcceptTime());
                
                // Each row's delete button asks for confirmation first. The listener captures this
                // row's date, task ID, row view and day views, so each delete acts only on its own
                // message.
                TextView deleteMsgButton=(TextView)view.findViewById(R.id.deleteMsgButton);
                deleteMsgButton.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        final Dialog dialog = new PublicDialog(MessageCenterActivity.this, R.style.PubDialogStyle);
                        dialog.show();
                        Button ok_but = (Button)dialog.findViewById(R.id.sureButton);
                        TextView dialog_msg = (TextView) dialog.findViewById(R.id.msgTextView);
                        dialog_msg.setText(getString(R.string.msg_center_confirm_delete_msg));
                        ImageView closeButton = (ImageView)dialog.findViewById(R.id.closeDialogButton);
                        
                        ok_but.setOnClickListener(new OnClickListener(){

                            @Override
                            public void onClick(View v){
                                // The data model and storage are updated first, then the on-screen
                                // row is removed. If that empties the day's list, the whole day
                                // row goes too; otherwise the day counter is decremented through
                                // referishDayMsgTotalHandler.
                                deleteMsg(date, msgID);
                                subMsgListView.removeView(view);
                                if(subMsgListView.getChildCount()==0){
                                    // 该天下的所有消息都被删除后，移除该天的条目
                                    msgListView.removeView(convertView);
                                }else{
                                    Message message=new Message();
                                    message.obj=msgDateCountTextView;
                                    referishDayMsgTotalHandler.sendMessage(message);
                                }
                                dialog.dismiss();
                            }
                        });
                        
                        closeButton.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        
                    }
                });
                subMsgListView.addView(view);
                j++;
            }
            // Day and total counters use the "(n)" format that referishDayMsgTotalHandler later
            // parses by stripping the brackets.
            msgDateCountTextView.setText("("+dayMsgCount+")");
            msgListView.addView(convertView);
        }
        msgCountTextView.setText("("+msgCount+")");
    }
    
    // 删除指定日期下的指定消息并保存到本地
    private void deleteMsg(String date,String msgID){
        
        // The day group is found by comparing dates exactly. index tracks its position, so the
        // group can be replaced at the same place in the list.
        Iterator<MessageBox> iterator = BusinessInfo.pushMessageList.iterator();
        boolean isFoundDate = false;
        int index=0;
        MessageBox messageBox=new MessageBox();
        while(iterator.hasNext()){
            messageBox = iterator.next();
            if(messageBox.getDate().equals(date)){
                isFoundDate = true;
                break;
            }
            index++;
        }
        
        // When no day matches, the list is left unchanged. The lines after this block still run
        // either way.
        if(isFoundDate){
            Iterator<PushMessage> iterator2 = messageBox.getPushMessages().iterator();
            PushMessage pushmessage=new PushMessage();
            boolean isFoundPushMessage=false;
            int index2=0;
            while(iterator2.hasNext()){
                pushmessage = iterator2.next();
                // The message is found by its push task ID. Only the first match within that day
                // is removed.
                if(pushmessage.getPushTaskID().equals(msgID)){
                    isFoundPushMessage=true;
                    break;
                }
                index2++;
            }
            if(isFoundPushMessage){
                messageBox.getPushMessages().remove(index2);
                // The day group is removed and put back at the same index only if it still holds
                // messages. A day left empty therefore drops out of the shared list, and other
                // days keep their order.
                BusinessInfo.pushMessageList.remove(index);
                if(messageBox.getPushMessages().size()>0)
                    BusinessInfo.pushMessageList.add(index,messageBox);
            }
                
        }
        // The total counter is decremented and written on every call, whether or not a matching
        // message was found. The shared list is then saved to storage.
        msgCount-=1;
        msgCountTextView.setText("("+msgCount+")");
        GlobalHelper.savePushMessageToShare(this);
        // If msgListView has no child rows at this point, load runs again. With the list empty,
        // load reads from storage and then shows the no-data state.
        if(msgListView.getChildCount()==0){
            load();
        }
        
    }
    
    // 检测点击的PushMessage，然后只跳转到对应的详情页面
    private void checkPushMessage(String pushMessageString){
        if( pushMessageString!=null ){
            String[] temp=pushMessageString.split("\\|");
            PushMessage pushMessage = new PushMessage();
            pushMessage.setPushServerTopic(temp[0]);
            pushMessage.setPushTaskID(temp[1]);
            pushMessage.setMessageTypeNo(temp[2]);
            pushMessage.setMessageContext(temp[3]);
            pushMessage.setMessageTriggerActionNo(temp[4]);
            // Missing optional arguments become empty strings instead of null, so the equals("")
            // checks in the branches below are reached without a null receiver.
            pushMessage.setArg1((temp.length>=6)?temp[5]:"");
            pushMessage.setArg2((temp.length>=7)?temp[6]:"");
            pushMessage.setArg3((temp.length>=8)?temp[7]:"");
            pushMessage.setArg4((temp.length>=9)?temp[8]:"");
            Intent intent = new Intent();
            // Every target is launched with FLAG_ACTIVITY_SINGLE_TOP, so a target already on top
            // of the stack is reused instead of stacked again.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Bundle bundle = new Bundle();
            // Routing is decided by the action code string. Code "00" shows the message text in a
            // dialog instead of opening a screen. Codes that match no branch, and "06", do
            // nothing.
            if(pushMessage.getMessageTriggerActionNo().equals("00")){
                showMessageDialog(null, pushMessage.getMessageContext());
            }else if(pushMessage.getMessageTriggerActionNo().equals("01")){
                bundle.putString("aid", pushMessage.getArg1());
                intent.putExtras(bundle);
                intent.setClass(this, ActiveDetailActivity.class);
                startActivity(intent); 
            }else if(pushMessage.getMessageTriggerActionNo().equals("02")){
                bundle.putString("did", pushMessage.getArg1());
                if(!pushMessage.getArg2().equals("")){
                    bundle.putString("sale_id", pushMessage.getArg2());
                }
                intent.putExtras(bundle);
                intent.setClass(this, SaleSearchActivity.class);
                startActivity(intent);
            }else if(pushMessage.getMessageTriggerActionNo().equals("03")){
                bundle.putString("news_type", "normal_news");
                bundle.putString("article_id", pushMessage.getArg1());
                bundle.putString("channel", pushMessage.getArg2());
                bundle.putString("article_title", pushMessage.getMessageContext());
                intent.putExtras(bundle);
                // For news, an empty or "news" arg3 opens the plain article screen. Any other arg3
                // value opens the picture-group screen. Both receive the article ID, the channel
                // and the message text as title.
                if( pushMessage.getArg3().equals("")|| pushMessage.getArg3().equals("news")){
                    intent.setClass(this, NewsDetailActivity.class); //不带图模版
                }else{
                    intent.setClass(this, GroupPicNewsActivity.class); //组图模版
                }
                startActivity(intent);
            }else if(pushMessage.getMessageTriggerActionNo().equals("04")){ 
                bundle.putString("plate_no", pushMessage.getArg1());
                bundle.putString("framework_no", pushMessage.getArg2());
                intent.putExtras(bundle);
                intent.setClass(this, TrafficBreakQueryActivity.class);
                startActivity(intent);
            }else if(pushMessage.getMessageTriggerActionNo().equals("05")){
                intent.setClass(this, ServiceCenterActivity.class);
                startActivity(intent);
            }else if(pushMessage.getMessageTriggerActionNo().equals("06")){
                // 不做处理
            }else if(pushMessage.getMessageTriggerActionNo().equals("07")){
                // Member-only targets are gated on BusinessInfo.memberInfo. When it is null, a
                // prompt is shown and the login screen opens, with "to" carrying the target class
                // name, presumably so login can continue there. When it is set, the target opens
                // directly.
                if(BusinessInfo.memberInfo==null){
                    GlobalHelper.outScreenMessage(this,getString(R.string.prompt_first_user_auth_msg),Toast.LENGTH_SHORT);
                    bundle.putString("to",MemberCenterActivity.class.getName());
                    intent.putExtras(bundle);
                    intent.setClass(this, UserLoginActivity.class);
                }else{
                    intent.setClass(this, MemberCenterActivity.class);
                }
                startActivity(intent);
            }else if(pushMessage.getMessageTriggerActionNo().equals("08")){
                if(BusinessInfo.memberInfo==null){
                    GlobalHelper.outScreenMessage(this,getString(R.string.prompt_first_user_auth_msg),Toast.LENGTH_SHORT);
                    bundle.putString("to",MyCardsActivity.class.getName());
                    intent.putExtras(bundle);
                    intent.setClass(this, UserLoginActivity.class);
                }else{
                    intent.setClass(this, MyCardsActivity.class);
                }
                startActivity(intent);
            }else if(pushMessage.getMessageTriggerActionNo().equals("12")){
                if(BusinessInfo.memberInfo==null){
                    GlobalHelper.outScreenMessage(this,getString(R.string.prompt_first_user_auth_msg),Toast.LENGTH_SHORT);
                    bundle.putString("to",MyCouponsListActivity.class.getName());
                    intent.putExtras(bundle);
                    intent.setClass(this, UserLoginActivity.class);
                }else{
                    intent.setClass(this, MyCouponsListActivity.class);
                }
                startActivity(intent);
            }else if(pushMessage.getMessageTriggerActionNo().equals("09")){
                // Unlike the other member-only branches, this one goes to login without showing
                // the sign-in prompt first.
                if(BusinessInfo.memberInfo==null){
                    bundle.putString("to",MyServiceOrderActivity.class.getName());
                    intent.putExtras(bundle);
                    intent.setClass(this, UserLoginActivity.class);
                }else{
                    intent.setClass(this, MyServiceOrderActivity.class);
                }
                startActivity(intent);
            }else if(pushMessage.getMessageTriggerActionNo().equals("10")){
                if(BusinessInfo.memberInfo==null){
                    GlobalHelper.outScreenMessage(this,getString(R.string.prompt_first_user_auth_msg),Toast.LENGTH_SHORT);
                    bundle.putString("to",MyJoinedActivity.class.getName());
                    intent.putExtras(bundle);
                    intent.setClass(this, UserLoginActivity.class);
                }else{
                    intent.setClass(this, MyJoinedActivity.class);
                }
                startActivity(intent);
            }else if(pushMessage.getMessageTriggerActionNo().equals("13")){
                if(BusinessInfo.memberInfo==null){
                    GlobalHelper.outScreenMessage(this,getString(R.string.prompt_first_user_auth_msg),Toast.LENGTH_SHORT);
                    bundle.putString("to",MyShopOrderActivity.class.getName());
                    intent.putExtras(bundle);
                    intent.setClass(this, UserLoginActivity.class);
                }else{
                    intent.setClass(this, MyShopOrderActivity.class);
                }
                startActivity(intent);
            }else if(pushMessage.getMessageTriggerActionNo().equals("15")){
                if(BusinessInfo.memberInfo==null){
                    GlobalHelper.outScreenMessage(this,getString(R.string.prompt_first_user_auth_msg),Toast.LENGTH_SHORT);
                    bundle.putString("to",MyCarsActivity.class.getName());
                    intent.putExtras(bundle);
                    intent.setClass(this, UserLoginActivity.class);
                }else{
                    intent.setClass(this, MyCarsActivity.class);
                }
                startActivity(intent);
            }else if(pushMessage.getMessageTriggerActionNo().equals("11")){
                intent.setClass(this, CommunityActivity.class);
                startActivity(intent);
            }else if(pushMessage.getMessageTriggerActionNo().equals("16")){
                bundle.putString("did", pushMessage.getArg1());
                intent.putExtras(bundle);
                intent.setClass(this, FourSActivity.class);
                startActivity(intent);
            }
            else if(pushMessage.getMessageTriggerActionNo().equals("110")){
                intent.setClass(this, InsuranceQueryIndexActivity.class);
                startActivity(intent);
            }else if(pushMessage.getMessageTriggerActionNo().equals("111")){
                bundle.putString("query_id",pushMessage.getArg1());
                intent.putExtras(bundle);
                intent.setClass(this, InsuranceQueryResultDetailActivity.class);
                startActivity(intent);
            }else if(pushMessage.getMessageTriggerActionNo().equals("150")){
                intent.setClass(this, ShopHomeActivity.class);
                startActivity(intent);
            }else if(pushMessage.getMessageTriggerActionNo().equals("151")){
                bundle.putString("goods_id",pushMessage.getArg1());
                intent.putExtras(bundle);
                intent.setClass(this, ShopGoodsDetailActivity.class);
                startActivity(intent);
            }
        } 
    }
    
    /**
     * Opens a read-only notice. The confirm button is hidden, the title is set to the push-message
     * label, the given text is displayed, and only the close icon dismisses the dialog.
     */
    public void showMessageDialog(String pushMsg){
        final Dialog dialog = new PublicDialog(MessageCenterActivity.this, R.style.PubDialogStyle);
        dialog.show();
        Button ok_but = (Button)dialog.findViewById(R.id.sureButton);
        ok_but.setVisibility(View.GONE);
        ImageView closeButton = (ImageView)dialog.findViewById(R.id.closeDialogButton);
        TextView msgTitle = (TextView)dialog.findViewById(R.id.dialogTitleTextView);
        msgTitle.setText(getString(R.string.msg_center_lab_push_msg));
        TextView msgTextView = (TextView)dialog.findViewById(R.id.msgTextView);
        msgTextView.setText(pushMsg);
        
        closeButton.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }});
    }
    
}
