/*
 * Fetches community posts, travel-note details and post comments from the HTTP API and turns the
 * JSON replies into model objects. Each fetch builds a query string, issues a GET through
 * NetUtils, logs the raw reply, then walks the JSON arrays and fills PostInfo, TravelModel,
 * TravelPhoto or PostComment instances through setters. A method returns null when its request
 * throws, when the reply is null or at most two characters long, or on a JSONException. The list
 * methods return an empty list when the reply's "result" flag is false. getPostList also records
 * each parsed post in the shared BusinessInfo.postMap, and getTravelPhotos reparses a
 * travel-detail reply string without any network call.
 */
package com.nordalix.client.helper;

import com.nordalix.client.comm.BusinessInfo;
import com.nordalix.client.comm.SystemConfig;
import com.nordalix.client.model.PostComment;
import com.nordalix.client.model.PostInfo;
import com.nordalix.client.model.TravelDayPhotos;
import com.nordalix.client.model.TravelModel;
import com.nordalix.client.model.TravelPhoto;
import com.nordalix.client.utils.NetUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityHelper {
	
	/*
	 * 社区帖子列表
	 */
	public static ArrayList<PostInfo> getPostList(String cate,int pageNumber,int pageSize,String cityId,String userId,String promotionId) {
		// Builds the query from the filters, GETs the post list and maps each element of the
		// "post" array to a PostInfo in server order. Returns null if the request throws, the
		// reply is null or two characters or fewer, a required key is missing or a size value is
		// not a number. Returns an empty list when "result" is false or "post" is empty.
		String result = null;   
        ArrayList<PostInfo> postInfoList = new  ArrayList<PostInfo>();
		try {     
			// cityId, userId, promotionId, cate, pageNumber and pageSize become cid, uid, aid,
			// type, page and limit in the query; GetRequestStr decides which are left out.
			String _queryParam = GetRequestStr(getListUrl, cityId,pageNumber,pageSize,userId,promotionId,cate);
			GlobalHelper.outLog(getListUrl + _queryParam, 0, GlobalHelper.class.getSimpleName());
			result = NetUtils.doGET(getListUrl + _queryParam,SystemConfig.IS_DEBUG_MODE);
		} catch (Exception e) {
            // A failed request gives null, which callers can tell apart from the empty list
            // returned when the server answers with result false.
            return null;
		}
		
		GlobalHelper.outLog("社区贴子列表JSON数据:" + result, 0, GlobalHelper.class.getSimpleName());
		try {
			// A length above two rules out a null body and trivial replies such as "{}" before
			// parsing; anything shorter yields null.
			if (result != null && result.length() > 2 ) {
				JSONObject jsonObject = new JSONObject(result);
				// getBoolean throws JSONException when "result" is absent, which is caught below
				// and also yields null.
				boolean statu = jsonObject.getBoolean("result");
				if (statu) {
					JSONArray jsonArr = jsonObject.getJSONArray("post");
					if (jsonArr.length() > 0) {
						JSONObject jsonObj = new JSONObject(); // 由json解析的对象
						JSONArray imgjsonArr = new JSONArray();
						JSONArray commentjsonArr = new JSONArray();
						
						for (int j = 0; j < jsonArr.length(); j++) {
							jsonObj = jsonArr.getJSONObject(j);
							
							// 新建要用到的实体
							PostInfo postInfo = new PostInfo();
							
							// Keys read here with getString, getInt or getBoolean are required;
							// one missing key in any post aborts the whole list with null.
							postInfo.setAid(jsonObj.getString("aid"));
							postInfo.setCategory(jsonObj.getString("category"));
							postInfo.setCategoryCname(jsonObj.getString("category_cn"));
							postInfo.setCommentTotal(jsonObj.getInt("com_total"));
							postInfo.setDisplay(jsonObj.getBoolean("display"));
							postInfo.setGoodTotal(jsonObj.getInt("good"));
							// photo_total is optional; when it is null or absent the setter is
							// skipped.
							if (!jsonObj.isNull("photo_total")) {								
								postInfo.setImageTotal(jsonObj.getInt("photo_total"));
							}
							postInfo.setCreateDate(jsonObj.getString("created_at"));
							postInfo.setId(jsonObj.getString("_id"));
							
							// Only the first element of images is used; its small and normal URLs
							// become images[0] and images[1].
							if (!jsonObj.isNull("images")) {								
								imgjsonArr = jsonObj.getJSONArray("images");
								
								if (imgjsonArr.length() > 0) {
									JSONObject imgjsonObj = imgjsonArr.getJSONObject(0);
									String[] postImgs = {imgjsonObj.getString("small"),imgjsonObj.getString("normal")};
									
									postInfo.setImages(postImgs);
									
									// Size strings are "width,height", so "320,240" gives width
									// 320 and height 240. An empty string sets both to 0, while a
									// non-numeric part throws NumberFormatException and the whole
									// list comes back null.
									String stringImageSize = imgjsonObj.getJSONObject("size").getString("small");
									if (!stringImageSize.equals("")) {
										String[] tempArr = stringImageSize.split(",");
										
										postInfo.setSmallImgWidth(Integer.parseInt(tempArr[0]));
										postInfo.setSmallImgHeight(Integer.parseInt(tempArr[1]));
									} else {										
										postInfo.setSmallImgWidth(0);
										postInfo.setSmallImgHeight(0);
									}
									
									String stringBigImageSize = imgjsonObj.getJSONObject("size").getString("normal");
									if (!stringBigImageSize.equals("")) {									
										String[] tempArr = stringBigImageSize.split(",");
										
										postInfo.setBigImgWidth(Integer.parseInt(tempArr[0]));
										postInfo.setBigImgHeight(Integer.parseInt(tempArr[1]));
									} else {										
										postInfo.setBigImgWidth(0);
										postInfo.setBigImgHeight(0);
									}
								}
							}
							
							postInfo.setIsPublic(jsonObj.getBoolean("public"));
							postInfo.setLocation(jsonObj.getString("location"));
							
							// Inline comments are optional; each element needs at, date, id,
							// content, uid and uname, and setPostComments is called only when the
							// array is non-empty.
							if (!jsonObj.isNull("comments")) {								
								commentjsonArr = jsonObj.getJSONArray("comments");
								
								if (commentjsonArr.length() > 0) {
									JSONObject commentjsonObj = new JSONObject();
									ArrayList<PostComment> postComments = new ArrayList<PostComment>();
									
									for (int m = 0; m < commentjsonArr.length(); m++) {
										commentjsonObj = commentjsonArr.getJSONObject(m);
										
										//新建贴子评论实体
										PostComment postComment = new PostComment();
										postComment.setAtWho(commentjsonObj.getString("at"));
										postComment.setCommentDate(commentjsonObj.getString("date"));
										postComment.setCommentID(commentjsonObj.getString("id"));
										postComment.setContent(commentjsonObj.getString("content"));
										postComment.setUid(commentjsonObj.getString("uid"));
										postComment.setUname(commentjsonObj.getString("uname"));
										
										postComments.add(postComment);
									}
									
									postInfo.setPostComments(postComments);
								}
							}
							
							// coordinate is stored whole on the post, unlike travel photos, where
							// it is split on commas.
							postInfo.setPostion(jsonObj.getString("coordinate"));
							postInfo.setPromotionID(jsonObj.getString("promotion_id"));
							postInfo.setTitle(jsonObj.getString("title"));
							postInfo.setUid(jsonObj.getString("uid"));
							postInfo.setUserName(jsonObj.getString("uname"));
							
							postInfoList.add(postInfo);
							// Each post is also put into the shared BusinessInfo.postMap under its
							// _id. Posts parsed before a later element fails stay in the map even
							// though the method then returns null.
							BusinessInfo.postMap.put(postInfo.getId(), postInfo);
						}
						
						return postInfoList;
					} else {						
						return postInfoList;
					}
				} else {					
					return postInfoList;
				}
			} else {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return null;
		}
    }
	
	/**
	 * 旅游详情
	 */
	public static TravelModel getTravelDetail(String tid) {
		// Fetches one travel note by id and groups its photos by day: each "days" element becomes
		// a TravelDayPhotos holding that day's TravelPhoto list, in server order. When "result" is
		// false, setJson is not called and the model gets an empty day list. Null comes from a
		// failed request, a reply of two characters or fewer, or a parse error.
		String result = null;   
		TravelModel travelModel = new TravelModel();
        ArrayList<TravelDayPhotos> travelDayPhotosList = new  ArrayList<TravelDayPhotos>();
		try {     
			// Only the id is sent, appended as given.
			String _queryParam = new StringBuffer("?id=" + tid).toString();
			result = NetUtils.doGET(travelDetailUrl + _queryParam,SystemConfig.IS_DEBUG_MODE);
		} catch (Exception e) {
            return null;
		}
		
		GlobalHelper.outLog("游记详情JSON数据:" + result, 0, GlobalHelper.class.getSimpleName());
		try {
			if (result != null && result.length() > 2 ) {
				JSONObject jsonObject = new JSONObject(result);
				boolean statu = jsonObject.getBoolean("result");
				if (statu) {
					// The raw reply is kept on the model; getTravelPhotos accepts a string of this
					// same shape and returns its photos flattened across days.
					travelModel.setJson(result);
					
					JSONArray daysJsonArr = jsonObject.getJSONArray("days");
					if (daysJsonArr.length() > 0) {
						JSONObject dayJsonObj = new JSONObject(); // 由json解析的对象
						JSONArray photoJsonArr = new JSONArray();
						JSONObject photoJsonObj = new JSONObject();
						
						for (int j = 0; j < daysJsonArr.length(); j++) {
							dayJsonObj = daysJsonArr.getJSONObject(j);
							
							// 新建要用到的实体
							TravelDayPhotos travelDayPhotos = new TravelDayPhotos();
							
							travelDayPhotos.setDay(dayJsonObj.getString("day"));
							photoJsonArr = dayJsonObj.getJSONArray("photos");
							
							// A day whose photos array is empty is still added to the list, but
							// setTravelPhotos is not called for it.
							if (photoJsonArr.length() > 0) {
								ArrayList<TravelPhoto> travelPhotos = new ArrayList<TravelPhoto>();
								
								for (int i = 0; i < photoJsonArr.length(); i++) {
									TravelPhoto travelPhoto = new TravelPhoto();
									photoJsonObj = photoJsonArr.getJSONObject(i);
									
									// coordinate is optional and is stored split on commas, so
									// "121.4,31.2" becomes ["121.4", "31.2"].
									if (!photoJsonObj.isNull("coordinate")) {
										String coordinateStr = photoJsonObj.getString("coordinate");
										String[] coordinateArr = coordinateStr.split(",");
										travelPhoto.setCoordinate(coordinateArr);										
									}
									
									travelPhoto.setGoodTotal(photoJsonObj.getInt("good"));
									travelPhoto.setId(photoJsonObj.getString("id"));
									
									if (!photoJsonObj.isNull("comments_count")) {									
										travelPhoto.setCommentTotal(photoJsonObj.getInt("comments_count"));
									}
									
									// image is optional. When it is present, both size strings
									// must be numeric "width,height" pairs, because there is no
									// empty-string check here. An empty string makes parseInt
									// throw, and the whole detail returns null.
									if (!photoJsonObj.isNull("image")) {
										JSONObject imageJsonObj = photoJsonObj.getJSONObject("image");
										String[] imgs = {imageJsonObj.getString("small"),imageJsonObj.getString("normal")};
										travelPhoto.setImgs(imgs);
										
										String smallImgSize = imageJsonObj.getJSONObject("size").getString("small");
										String[] tempArr = smallImgSize.split(",");
										travelPhoto.setSmallImgWidth(Integer.parseInt(tempArr[0]));
										travelPhoto.setSmallImgHeight(Integer.parseInt(tempArr[1]));
										
										String bigImgSize = imageJsonObj.getJSONObject("size").getString("normal");
										tempArr = bigImgSize.split(",");
										travelPhoto.setBigImgWidth(Integer.parseInt(tempArr[0]));
										travelPhoto.setBigImgHeight(Integer.parseInt(tempArr[1]));
									}
									
									// is_public, is_cover, share, title and date are required on
									// every photo.
									travelPhoto.setPublic(photoJsonObj.getBoolean("is_public"));
									travelPhoto.setCover(photoJsonObj.getBoolean("is_cover"));
									travelPhoto.setShareTotal(photoJsonObj.getInt("share"));
									travelPhoto.setTitle(photoJsonObj.getString("title"));
									travelPhoto.setPatDate(photoJsonObj.getString("date"));
									
									travelPhotos.add(travelPhoto);
								}
								
								travelDayPhotos.setTravelPhotos(travelPhotos);
							}
							
							travelDayPhotosList.add(travelDayPhotos);
						}
					}
				}
			} else {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return null;
		}
		
		// This is reached on success and also when result is false, so the returned model carries
		// a day list that may be empty.
		travelModel.setTravelPhotos(travelDayPhotosList);
		
        return travelModel;
    }
	
	/**
	 * 游记图片集
	 */
	public static ArrayList<TravelPhoto> getTravelPhotos(String result) {
		// Parses an already fetched travel-detail reply and returns the photos of all days in one
		// list, day by day and then photo by photo; two days with 3 and 2 photos give 5 entries.
		// Per-photo parsing matches getTravelDetail. A null or short string or a parse error gives
		// null, and result false gives an empty list.
		ArrayList<TravelPhoto> travelPhotos = new ArrayList<TravelPhoto>();
		GlobalHelper.outLog("游记详情JSON数据:" + result, 0, GlobalHelper.class.getSimpleName());
		try {
			if (result != null && result.length() > 2 ) {
				JSONObject jsonObject = new JSONObject(result);
				boolean statu = jsonObject.getBoolean("result");
				if (statu) {
					JSONArray daysJsonArr = jsonObject.getJSONArray("days");
					if (daysJsonArr.length() > 0) {
						JSONObject dayJsonObj = new JSONObject(); // 由json解析的对象
						JSONArray photoJsonArr = new JSONArray();
						JSONObject photoJsonObj = new JSONObject();
						
						for (int j = 0; j < daysJsonArr.length(); j++) {
							dayJsonObj = daysJsonArr.getJSONObject(j);
							
							// 新建要用到的实体
							TravelDayPhotos travelDayPhotos = new TravelDayPhotos();
							
							travelDayPhotos.setDay(dayJsonObj.getString("day"));
							photoJsonArr = dayJsonObj.getJSONArray("photos");
							
							if (photoJsonArr.length() > 0) {
								
								for (int i = 0; i < photoJsonArr.length(); i++) {
									TravelPhoto travelPhoto = new TravelPhoto();
									photoJsonObj = photoJsonArr.getJSONObject(i);
									
									if (!photoJsonObj.isNull("coordinate")) {
										String coordinateStr = photoJsonObj.getString("coordinate");
										String[] coordinateArr = coordinateStr.split(",");
										travelPhoto.setCoordinate(coordinateArr);										
									}
									
									travelPhoto.setGoodTotal(photoJsonObj.getInt("good"));
									travelPhoto.setId(photoJsonObj.getString("id"));
									
									if (!photoJsonObj.isNull("comments_count")) {									
										travelPhoto.setCommentTotal(photoJsonObj.getInt("comments_count"));
									}
									
									if (!photoJsonObj.isNull("image")) {
										JSONObject imageJsonObj = photoJsonObj.getJSONObject("image");
										String[] imgs = {imageJsonObj.getString("small"),imageJsonObj.getString("normal")};
										travelPhoto.setImgs(imgs);
										
										String smallImgSize = imageJsonObj.getJSONObject("size").getString("small");
										String[] tempArr = smallImgSize.split(",");
										travelPhoto.setSmallImgWidth(Integer.parseInt(tempArr[0]));
										travelPhoto.setSmallImgHeight(Integer.parseInt(tempArr[1]));
										
										String bigImgSize = imageJsonObj.getJSONObject("size").getString("normal");
										tempArr = bigImgSize.split(",");
										travelPhoto.setBigImgWidth(Integer.parseInt(tempArr[0]));
										travelPhoto.setBigImgHeight(Integer.parseInt(tempArr[1]));
									}
									
									travelPhoto.setPublic(photoJsonObj.getBoolean("is_public"));
									travelPhoto.setCover(photoJsonObj.getBoolean("is_cover"));
									travelPhoto.setShareTotal(photoJsonObj.getInt("share"));
									travelPhoto.setTitle(photoJsonObj.getString("title"));
									travelPhoto.setPatDate(photoJsonObj.getString("date"));
									
									travelPhotos.add(travelPhoto);
								}
							}
						}
					}
				}
			} else {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return null;
		}
		
        return travelPhotos;
    }
	
	/**
	 * 社区贴子评论列表
	 */
	public static ArrayList<PostComment> getPostCommentList(String postID,String type,String photoID) {
		// Fetches the comments of a post, optionally narrowed by type and photoID, and maps each
		// "comments" element to a PostComment. Returns null on a request failure, a reply of two
		// characters or fewer, or a missing key. Returns an empty list when result is false or
		// there are no comments.
		String result = null;   
        ArrayList<PostComment> postComments = new ArrayList<PostComment>();
		try {     
			// The id part is built first, and GetCommonRequestStr appends the optional parameters
			// to that same buffer.
			String queryPath = GetCommonRequestStr(postCommentListUrl, new StringBuffer("?id=" + postID), type, photoID);
			
			result = NetUtils.doGET(postCommentListUrl + queryPath,SystemConfig.IS_DEBUG_MODE);
		} catch (Exception e) {
            return null;
		}
		
		GlobalHelper.outLog("社区贴子评论列表JSON数据:" + result, 0, GlobalHelper.class.getSimpleName());
		try {
			if (result != null && result.length() > 2 ) {
				JSONObject jsonObject = new JSONObject(result);
				boolean statu = jsonObject.getBoolean("result");
				if (statu) {
					JSONArray jsonArr = jsonObject.getJSONArray("comments");
					if (jsonArr.length() > 0) {
						JSONObject jsonObj = new JSONObject(); // 由json解析的对象
						
						for (int j = 0; j < jsonArr.length(); j++) {
							jsonObj = jsonArr.getJSONObject(j);
							
							// 新建要用到的实体
							PostComment postComment = new PostComment();
							
							postComment.setAtWho(jsonObj.getString("at"));
							postComment.setCommentDate(jsonObj.getString("date"));
							postComment.setCommentID(jsonObj.getString("id"));
							postComment.setContent(jsonObj.getString("content"));
							postComment.setUid(jsonObj.getString("uid"));
							postComment.setUname(jsonObj.getString("uname"));
							
							postComments.add(postComment);
						}
						
						return postComments;
					} else {						
						return postComments;
					}
				} else {					
					return postComments;
				}
			} else {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
    }
	
	/*
     * 根据页面传来的参数拼装URL请求字符串
     */
    private static String GetRequestStr(String url, String city_id,int pageNumber,int pageSize,String userID,String activeID,String type)
    {
        // cid is always written. uid, aid and type are added only when non-empty, and page and
        // limit only when positive. For example, city "12", no user, no promotion, type "travel",
        // page 2 and size 10 give "?cid=12&type=travel&page=2&limit=10".
        StringBuffer _url = new StringBuffer("?cid=" + city_id);
        if (userID != null && userID.length() > 0) {
            _url.append("&uid=" + userID);
		}
        
        if (activeID != null && activeID.length() > 0) {
            _url.append("&aid=" + activeID);
		}
        
        if (type != null && !type.equals("")) {
        	_url.append("&type=" + type);
		}
        
        // A page or size of zero or less leaves that parameter out entirely.
        if (pageNumber > 0) {
			_url.append("&page=" + pageNumber);
		}
        
        if (pageSize > 0) {
			_url.append("&limit=" + pageSize);
		}
        return _url.toString();
    }
    
    /*
     * 根据页面传来的参数拼装URL请求字符串
     */
    private static String GetCommonRequestStr(String url,StringBuffer sb,String type,String photoID)
    {
        // Appends to and returns the caller's own buffer, so the StringBuffer passed in is
        // modified. type and photo_id are added only when non-empty; "?id=p1" with type "photo"
        // and photoID "a9" becomes "?id=p1&type=photo&photo_id=a9".
        StringBuffer _url = sb;
        if (type != null && !type.equals("")) {
            _url.append("&type=" + type);
		}
        
        if (photoID != null && !photoID.equals("")) {
            _url.append("&photo_id=" + photoID);
		}
        
        return _url.toString();
    }
    
    
    /**
     * Request URLs are formed by appending a query string that starts with "?" to these bases.
     */
    private static final String getListUrl = "http://api.carclient.example/v2/post/list";
    //获取游记详情
    private static final String travelDetailUrl = "http://api.carclient.example/v2/travelnote/detail";
    //获取评论列表
    private static final String postCommentListUrl = "http://api.carclient.example/v2/post/comments";
}
