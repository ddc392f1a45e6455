/*
 * Holds the client's endpoint addresses as string constants. Four private host roots are each
 * joined to a path, so each public constant is a full URL that request code reads directly.
 * Nothing here sends requests or appends parameters: callers add query strings or ids themselves,
 * and the last characters of each URL decide how they do it. Every field is a static final String
 * built only from literals, so each is a compile-time constant that Java copies into the classes
 * that use it. After editing a value, those classes must be recompiled too.
 */
package com.nordalix.client.comm;

/**
 * Only static constants are declared here, so no instance or mutable state exists, and no value
 * changes at run time.
 */
public class WebService {
	
    /**
     * The host roots hold a scheme and a host but no trailing slash, so each path joined to them
     * must start with '/'. Editing a root moves every URL built on it; changing the CRM root, for
     * example, changes the car-list, goods and user URLs alike.
     */
    private static final String API_DOMAIN_AUTO = "http://autoadmin.motorapp.example" ;
    private static final String API_DOMAIN_CRM = "http://api.motorapp.example";
    private static final String API_DOMAIN_CMS = "http://cms.motorapp.example";
    private static final String API_DOMAIN_KOUBEI = "http://koubei.motorapp.example";

    public static final String GET_SHOP_GOODS_IMAGE_URL = API_DOMAIN_CRM +"/v2/goods/image"; //?id=
    // CMS news
    public static final String GET_CMS_NEWS_LIST_URL = API_DOMAIN_CMS +"/api/newslistclient";
    /**
     * Column news uses the v2 path on the CMS host, separate from the client news list above;
     * neither carries a query, so callers start their parameters with '?'.
     */
    public static final String GET_CMS_COLUMN_NEWS_LIST_V2_URL = API_DOMAIN_CMS +"/api/newslistv2";
    
    public static final String GET_USER_CARS_URL = API_DOMAIN_CRM +"/v2/car/list";	//已添加用户的车列表
    public static final String POST_NEW_CAR_URL = API_DOMAIN_CRM +"/v2/car/create";
    public static final String DEL_USER_CAR_URL = API_DOMAIN_CRM +"/v2/car/delete";
    public static final String GET_CMS_AUTO_SERIES_NEWS_LIST_URL = API_DOMAIN_CMS +"/api/autoseriesnews";        
    public static final String GET_CMS_NEWS_DETAIL_URL = API_DOMAIN_CMS +"/api/newsdetailclient";

    public static final String GET_AUTO_PIC_URL = API_DOMAIN_AUTO +"/api/getseriespic"; //车系列的图片
    public static final String GET_AUTO_MODEL_PARAM_URL = API_DOMAIN_AUTO + "/api/getmodelparam";
    public static final String GET_AUTO_BRAND_INDEX_LIST_URL = API_DOMAIN_AUTO +"/api/getbrandindexlist";
    public static final String GET_AUTO_BRAND_SERIES_LIST_URL = API_DOMAIN_AUTO + "/api/getserieslistforindex";  //brand series new
    public static final String GET_AUTO_BRAND_LOGO_URL = API_DOMAIN_AUTO + "/api/getbrandlogo/id/";
    public static final String GET_AUTO_MODEL_LIST_URL = API_DOMAIN_AUTO + "/api/getmodellist";
    //Koubei auto 
    public static final String POST_AUTO_COMMENT_URL = API_DOMAIN_KOUBEI + "/survey/create";
    
    public static final String POST_ACTIVE_CARD_URL = API_DOMAIN_CRM +"/user/cardactive";
    public static final String POST_REGIST_URL = API_DOMAIN_CRM +"/user/regist";
    public static final String POST_DEVICE_INFO_URL = API_DOMAIN_CRM +"/user/device";  //设备推送
    public static final String GET_DEALER_LIST_URL = API_DOMAIN_CRM + "/dealer/list";

    //poi|商家|车商|关联车商的
    public static final String GET_SERVICE_FOR_CARD_URL = API_DOMAIN_CRM + "/v2/card/all";                       //发现频道的列表
    public static final String GET_SERVICE_DEALER_LIST_URL = API_DOMAIN_CRM + "/v2/service/partnersForCenter";  //发现频点击列表
    public static final String GET_SERVICE_DETAIL_URL = API_DOMAIN_CRM + "/v2/service/detailOfPartnerForCenter";
    public static final String GET_SERVICE_COMMENT_LIST_URL = API_DOMAIN_CRM + "/v2/partner/reservecommentrecords";
    public static final String POST_SERVICE_COMMENT_URL = API_DOMAIN_CRM + "/v2/user/reservecomment";
    
    public static final String GET_CHANNEL_SERVICE_URL = API_DOMAIN_CRM +"/partner/cardservice";
    public static final String GET_CHANNEL_CARDS_URL = API_DOMAIN_CRM +"/partner/cards";
    public static final String GET_DEALER_SERVICE_PACKAGE_LIST_URL = API_DOMAIN_CRM +"/v2/partner/maintains";  //商家服务套餐
    public static final String GET_DEALER_SERVICE_PACKAGE_DETAIL_URL = API_DOMAIN_CRM +"/v2/partner/maintaindetail";
    /**
     * Written as one full literal instead of joining a host root, so editing the roots above
     * leaves this address unchanged.
     */
    public static final String PRIVATE_MESSAGE_GET_URL = "http://mq.motorapp.example/api/get";
    //..user|我的
    public static final String GET_GOODS_LIST_URL = API_DOMAIN_CRM + "/v2/goods/getgoodslist";
    public static final String GET_USER_SHOP_ORDER_DETAIL_URL = API_DOMAIN_CRM + "/v2/user/goodsorderdetail"; //id
    public static final String GET_GOODS_DETAILS_URL = API_DOMAIN_CRM + "/v2/goods/getgoodsinfo";
    public static final String GET_GOODS_CONTENT_URL = API_DOMAIN_CRM + "/v2/goods/getgoodsdetails";                //拼接HTML必需
    
    
    public static final String GET_CAR_TRAFFICE_QUERY_URL = API_DOMAIN_CRM +"/user/traffic"; 	//限行查询 latitude, longitude
    public static final String GET_TRAFFIC_STATE_URL = API_DOMAIN_CRM +"/traffic/query";
    public static final String GET_CAR_SALES_URL = API_DOMAIN_CRM + "/dealer/promotions";
    public static final String GET_CAR_SALES_FOR_GROUP_URL = API_DOMAIN_CRM + "/dealer/groupPromotions";
    public static final String GET_USER_SHOP_ORDER_LIST_URL = API_DOMAIN_CRM + "/v2/user/goodsorderlist";
    public static final String GET_SALE_DETAIL_FROM_CRM_URL = API_DOMAIN_CRM + "/v2/promotion/detail";
    public static final String GET_FAV_LIST_URL = API_DOMAIN_CRM + "/user/fav";
    public static final String GET_OFFICIAL_DRIVER_TRAVEL_LIST_URL = API_DOMAIN_CRM + "/v2/activity/travel";                //首页请求 (通用接口)
        
    //Wash_car
    public static final String GET_CLIENT_ADVERITS_URL =  API_DOMAIN_CRM + "/v2/advertis/index";
    
    
    //4S
    public static final String POST_4S_SERVICE_ORDER_URL = API_DOMAIN_CRM + "/v2/partner/reservefor4s";
    public static final String GET_FOURS_BRANDS_URL = API_DOMAIN_CRM + "/v2/dealer/groupedBrand";
    public static final String GET_FOURS_LIST_URL = API_DOMAIN_CRM + "/v2/dealer/listByBrand";
    public static final String GET_FOURS_NEWS_LIST_URL = API_DOMAIN_CRM + "/v2/partner/news"; //partnerid
    public static final String GET_FOURS_MODEL_QUOTE_URL = API_DOMAIN_CRM + "/v2/partner/quote"; //报价
    public static final String GET_FOURS_NEWS_DETAIL_URL = API_DOMAIN_CRM + "/v2/partner/newsContent"; //news id?id=340&partnerId=1

    // 用户|添加头像
    public static final String POST_MEMBER_FACE_URL = API_DOMAIN_CRM +"/user/face";       //?account=&auth=&pic=
    public static final String POST_CHANGE_LOGIN_PASS_URL = API_DOMAIN_CRM +"/user/chgpass";
    /**
     * Already ends with '?id=', so the image id is concatenated straight on. The account and auth
     * values named in the note then follow with '&' rather than '?'.
     */
    public static final String GET_IMAGE_URL = API_DOMAIN_CRM +"/image/show?id=";      //?account=&auth=&id=

        
    //...个人中心/我的
    public static final String GET_COUPONSS_URL = API_DOMAIN_CRM +"/v2/user/tickets";           //?account=&auth=

    public static final String GET_MEMBER_SERVICE_URL = API_DOMAIN_CRM +"/service/relation";     //?account=&auth=
    public static final String GET_USER_CARDS_URL = API_DOMAIN_CRM +"/user/cards";   //?account=&auth=
 
    //...活动
    public static final String POST_COMMENT_URL = API_DOMAIN_CRM +"/v2/post/comment";    //?pid=3273&account=&auth=&text=
    public static final String POST_GOOD_URL = API_DOMAIN_CRM +"/v2/post/good";
    /**
     * This and the v3 URL below end in a bare '?', so callers append name=value pairs directly and
     * join them with '&'. Adding another '?' would put it at the front of the first parameter's
     * name.
     */
    public static final String POST_ACTIVE_REG_URL = API_DOMAIN_CRM +"/v2/activity/members?";
    public static final String POST_ACTIVE_REG_V3_URL = API_DOMAIN_CRM +"/v3/activity/members?";
    
    public static final String POST_DEL_POST_URL = API_DOMAIN_CRM +"/v2/post/delete";
    public static final String POST_ORDER_SERVICE_URL = API_DOMAIN_CRM +"/v2/partner/reserve";
    public static final String GET_USER_ORDER_SERVICE_LIST_URL = API_DOMAIN_CRM +"/v2/user/reserves";
    
    public static final String GET_DEALER_DETAIL_URL = API_DOMAIN_CRM +"/partner/show?id=";       //?id=6

    public static final String GET_ACTIVE_LIST_URL = API_DOMAIN_CRM +"/partner/activities";       //?partner_id=&account=&auth=
    /**
     * This and the next constant hold the same string. Code may reference either one, and editing
     * one leaves the other as it is.
     */
    public static final String GET_ACTIVE_LIST_URL_V2 = API_DOMAIN_CRM +"/v2/partner/activities";
    public static final String GET_ACTIVE_LIST_V2_URL = API_DOMAIN_CRM +"/v2/partner/activities";
    public static final String GET_USER_RECENT_TRAVEL_LIST_URL = API_DOMAIN_CRM +"/v2/travelnote/recent"; 
    public static final String GET_USER_JOINED_ACTIVITYS_URL = API_DOMAIN_CRM +"/v2/user/activities";
    
    public static final String GET_TRAVEL_DETAIL_URL = API_DOMAIN_CRM +"/v2/travelnote/detail";

    public static final String POST_DEL_TRAVEL_PHOTO_URL = API_DOMAIN_CRM +"/v2/travelnote/delete";
    /**
     * The '?a=' suffix here and on the description and content URLs below means the activity id is
     * appended first. Offset, length and the other parameters follow, each with '&'.
     */
    public static final String GET_ACTIVE_PHOTO_URL = API_DOMAIN_CRM +"/activity/photos?a=";   //?a=&offset=&length=&account=&auth=
    public static final String POST_TRAVEL_PHOTO_URL = API_DOMAIN_CRM +"/v2/travelnote/putNote";
    
    public static final String GET_ACTIVE_DESC_URL = API_DOMAIN_CRM +"/activity/description?a=";  //?a=&account=&auth=
    public static final String GET_ACTIVE_DETAIL_URL = API_DOMAIN_CRM +"/activity/show";
    public static final String GET_ACTIVE_COMMENT_LIST_V2_URL = API_DOMAIN_CRM +"/v2/activity/comments";
    public static final String GET_ACTIVE_COMMENT_LIST_URL = API_DOMAIN_CRM +"/activity/comments"; //?a=&limit=&offset=&account=&auth=
    public static final String GET_ACTIVE_MORE_DETAIL_URL = API_DOMAIN_CRM +"/activity/content?a=";
    /**
     * Ends with a bare '?' like the registration URLs above, but on the unversioned activity path
     * of the same host, so it is a different endpoint from both of them.
     */
    public static final String GET_ACTIVE_JOINED_MEMBER_URL = API_DOMAIN_CRM +"/activity/members?";
    
  //...中间页
    public static final String GET_COMMNUITY_UPDATE_URL = API_DOMAIN_CRM +"/v2/post/recent";        //（通用)  
    public static final String POST_COMMNUITY_INFO_URL = API_DOMAIN_CRM +"/v2/post/create";         //（通用)  
    
    public static final String GET_POST_LIST_URL = API_DOMAIN_CRM +"/v2/post/list";                //（通用)
    public static final String DELETE_USER_ADDRESS_URL = API_DOMAIN_CRM +"/v2/user/deladdress";    //收货地址管理
    public static final String GET_USER_ADDRESS_LIST_URL= API_DOMAIN_CRM +"/v2/user/addresses";

    public static final String POST_GOODS_ORDER_URL= API_DOMAIN_CRM +"/v2/goods/order";
    public static final String GET_GOODS_BRANDS_LIST_FOR_CATEGORY_ID_URL = API_DOMAIN_CRM +"/v2/goods/brands";
    public static final String GET_GOODS_CATEGORY_URL = API_DOMAIN_CRM +"/v2/goods/categories";
    public static final String POST_GOODS_COMMENT_URL = API_DOMAIN_CRM +"/v2/goods/postgoodscomment";
    public static final String GET_GOODS_COMMENT_URL = API_DOMAIN_CRM +"/v2/goods/getgoodscomment";

    public static final String GET_POST_COMMENT_LIST_URL = API_DOMAIN_CRM + "/v2/post/comments";
    public static final String POST_DEL_COMMENT = API_DOMAIN_CRM+ "/v2/post/commentDelete";
    
    public static final String GET_GOODS_DEALERS_URL = API_DOMAIN_CRM +"/v2/goods/getgoodspartners"; //商家
    
    

    public static final String POST_USER_AUTH_URL = API_DOMAIN_CRM +"/user/verify";
    /**
     * Resolves to the same string as the login-password constant above, /user/chgpass on the CRM
     * host, so both names reach one endpoint.
     */
    public static final String POST_EDIT_PASSPORT_PASS_URL = API_DOMAIN_CRM +"/user/chgpass";
    public static final String POST_FEEDBACK_URL = API_DOMAIN_CRM +"/feedback/post";	//投诉和反馈提交(?account=&auth=&text=)

    
    /**
     * The v2 and unversioned registration paths are separate constants, and the caller decides
     * which one a request uses. Neither is derived from the other.
     */
    public static final String POST_USER_REGISTER_V2_URL = API_DOMAIN_CRM +"/v2/user/register";
    public static final String POST_USER_REGISTER_URL = API_DOMAIN_CRM +"/user/register";
    public static final String UPDATE_USER_INFO_URL = API_DOMAIN_CRM +"/v3/user/profile"; //(?account=&auth=&name=&carBoughtAt=&mobileNumber=&sex=)
    public static final String GET_USER_ACTIVE_INFO_URL =  API_DOMAIN_CRM + "/user/activity";  //活动信息
    
    public static final String GET_ALL_SERVER_URL = API_DOMAIN_CRM + "/v2/service/list";
    
    public static final String GET_SERVICER_DELAER_LIST_URL = API_DOMAIN_CRM + "/v2/service/vendor";  //pois列表

    public static final String POST_FAV_DEL_URL =  API_DOMAIN_CRM + "/user/delfav";    //去掉收藏
    public static final String POST_USER_ADDRESS_ADD_UPDATE_URL =  API_DOMAIN_CRM + "/v2/user/putaddress";    //添加或者修改用户地址
    
    //商城
    public static final String POST_USER_ACTION_FOLLOW_URL = API_DOMAIN_CRM + "/trace";  //用户足迹
    
    //组信息
    public static final String GET_CITY_URL = API_DOMAIN_CRM + "/city/list";            //全城列表
    public static final String GET_CITY_AREA_LIST_URL = API_DOMAIN_CRM + "/v2/city/areas"; //区域列表        
    public static final String GET_CITY_CLEAR_CAR_URL = API_DOMAIN_CRM + "/v2/carwash/lists"; //洗车列表, 参数：cityId | parentId

    public static final String POST_APPLIY_CARD_URL =  API_DOMAIN_CRM + "/v2/user/applycard"; //绑定会员卡   
    
    public static final String POST_UNION_SENDER = API_DOMAIN_CRM +"/v2/payment/unionsender";
    
    public static final String UPDATE_POST_DISPLAY_URL = API_DOMAIN_CRM + "/v2/post/update"; //更新个人中心帖子显示状态
    public static final String POST_CREATE_TRAVEL_URL = API_DOMAIN_CRM + "/v2/travelnote/create";
    /**
     * Same path as the photo-info update below. travelnote/delete is likewise shared by the
     * photo-delete and the post-delete constants, so each of those pairs reaches one endpoint.
     */
    public static final String UPDATE_TRAVEL_POST_DISPLAY_URL = API_DOMAIN_CRM + "/v2/travelnote/update";
    public static final String POST_DEL_TRAVELNOTE_POST_URL = API_DOMAIN_CRM + "/v2/travelnote/delete";
    public static final String UPDATE_TRAVEL_PHOTO_INFO_URL = API_DOMAIN_CRM + "/v2/travelnote/update";
    
    /**
     * Each insurance constant repeats the /v2/function/ prefix as a literal and differs only in
     * its last segment, so changing that prefix means editing all four lines.
     */
    public static final String GET_INSURANCE_ITEM_LIST_URL = API_DOMAIN_CRM +"/v2/function/fun_ins_ask_cat_list";   
    public static final String GET_INSURANCE_ITEM_DESC_URL = API_DOMAIN_CRM +"/v2/function/fun_ins_ask_cat_desc";   
    public static final String GET_INSURANCE_COMPANY_LIST_URL = API_DOMAIN_CRM +"/v2/function/fun_ins_ask_com_list";   
    public static final String INSURANCE_QUERY_URL = API_DOMAIN_CRM +"/v2/function/fun_ins_ask";   
}
