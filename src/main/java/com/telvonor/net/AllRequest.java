/*
 * Builds query URLs for the shop's HTTP endpoints and fires each request on a fresh background
 * thread. One shared AllRequest instance, obtained through getInstance, carries no request state.
 * Every method works the same way: it makes an HttpParameters tagged with a URL.CMD constant,
 * appends the device or access key from AppData plus the caller's arguments to URL.getBaseUrl(),
 * and passes both with the caller's Handler to HttpUtils.Get or executeHttpPostRequest. The
 * Handler argument is the only route by which results reach the caller. Login reads the random
 * code from AppData, so the getRandCode exchange has to have left a value there before Login's
 * thread runs.
 */
package com.telvonor.net;

import android.os.Handler;
import android.os.Looper;

import com.telvonor.AppData;
import com.telvonor.widget.MD5;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

/**
 * Request facade with no per-request fields, so one instance serves every screen and calls can
 * overlap freely.
 */
public class AllRequest {

	/**
	 * Countdown changed on each getInstance call and read nowhere else in this class.
	 */
	private static int iRequestCount;
	/**
	 * Lazily created shared instance; null until the first getInstance call.
	 */
	private static AllRequest mAllRequest = null;
	
	/**
	 * Creates the instance on first use and adjusts iRequestCount on every call. Example: the
	 * first call sets the count to 30, then decrements it to 29.
	 */
	public static AllRequest getInstance()
	{
		if(mAllRequest==null)
		{
			mAllRequest = new AllRequest();
			iRequestCount = 30;
		}
		
		// A positive count drops by one per call. Once it reaches 0, the next call resets it to 10
		// without decrementing, so it cycles 10, 9 … 0, 10.
		if(iRequestCount>0)
		{
			iRequestCount--;
		}
		else
		{
			iRequestCount = 10;
		}
		
		return mAllRequest;	
	}
	
	
	/**
	 * Requests the random code that Login later mixes into the password hash. The request sends
	 * the device code only, because no access key exists before authentication.
	 */
	public void getRandCode(final Handler mHandler) {
		 final HttpParameters listParam = new HttpParameters(URL.CMD.getRandCode);

		new Thread() {
			public void run() {
				HttpUtils http = new HttpUtils();
				// The base path ends in "?" so the first parameter can follow without a separator;
				// every builder below relies on the same pattern.
				String url=URL.getBaseUrl()+"/get_rand_code.do?";
				url+="did="+AppData.getInstance().getDidCode();
				http.Get(url, listParam,mHandler,-1);
			}
		}.start();
	}
	
	/**
	 * Authenticates asynchronously. The hash is computed inside the worker thread, so it uses
	 * whatever random code AppData holds when the thread starts, not when Login was called.
	 */
	public void Login(final String uid, final String pwd,final Handler mHandler) {
		
		new Thread() {
			public void run() {
				String siginPassword;
				 HttpParameters listParam = new HttpParameters(URL.CMD.auth);
				 // Two-round hash: MD5 of the plain password, upper-cased, with the stored random
				 // code appended, then MD5 again. Changing the case step or the concatenation
				 // order changes every hash the server receives.
				 siginPassword=MD5.Md5(pwd);
				 siginPassword=siginPassword.toUpperCase()+AppData.getInstance().getRandCode();
				 siginPassword=MD5.Md5(siginPassword);
				 String url=URL.getBaseUrl()+"/auth.do?";
				 // uid and the hash are appended without URL encoding.
				 url+="did="+AppData.getInstance().getDidCode()+"&logid="+uid+"&password="+siginPassword;
				 
				 HttpUtils mUtil  = new HttpUtils();
					  mUtil.executeHttpPostRequest(url,listParam,mHandler,-1);
					 }
				 
		}.start();
	}

	/**
	 * Delegates the key refresh to HttpUtils.getNewCode. The handler is not passed on, so nothing
	 * is posted back through it from here.
	 */
	public void getNewKey(final Handler mHandler) {
		new Thread() {
			public void run() {
				HttpParameters listParam = new HttpParameters(URL.CMD.refresh_key);
				String url=URL.getBaseUrl()+"/refresh_key.do?";
				 url+="did="+AppData.getInstance().getDidCode()+"&refreshcode="+AppData.getInstance().getRefreshKey();
				try {
					HttpUtils mUtil = new HttpUtils();
					mUtil.getNewCode();
				} catch (ClientProtocolException e) {
					// A protocol failure is only printed; the caller receives no signal.
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Fetches the unread-message count using the access key; the count is reported through
	 * mHandler.
	 */
	public void getUnReadMsg(final Handler mHandler){
		new Thread(){
			public void run(){
				// Gives this worker thread a Looper before the request runs. The same prepare,
				// quitSafely and loop sequence appears in every method down to AddToShoppingCart.
				Looper.prepare(); 
				HttpParameters listParam = new HttpParameters(URL.CMD.unread);
				String url=URL.getBaseUrl()+"/msg/unread_cnt.do?";
				url+="accesskey="+AppData.getInstance().getAccessKey();
				
				HttpUtils http = new HttpUtils();
				http.Get(url, listParam,mHandler,-1);
				
				// quitSafely is requested before loop() starts, so loop() handles only messages
				// already due and then returns, letting the thread end rather than block forever.
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}.start();
	}
	
	public void getAdvs(final Handler mHandler){
		new Thread(){
			public void run(){
				Looper.prepare(); 
				HttpParameters listParam = new HttpParameters(URL.CMD.advs);
				String url=URL.getBaseUrl()+"/advs.do?";
				url+="accesskey="+AppData.getInstance().getAccessKey();
				HttpUtils http = new HttpUtils();
				http.Get(url, listParam,mHandler,-1);
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}.start();
	}
	
	/**
	 * Home-page discount list. The "from" value is fixed to home here, unlike getPriceoff, which
	 * lets the caller choose it.
	 */
	public void getPriceOffFromHome(final Handler mHandler,final int iPageSize){
		new Thread(){
			public void run(){
				Looper.prepare(); 
				HttpParameters listParam = new HttpParameters(URL.CMD.priceoff);
				String url=URL.getBaseUrl()+"/priceoff/list.do?";
				// iPageSize is an int, so it is converted to text by string concatenation.
				url+="accesskey="+AppData.getInstance().getAccessKey()+"&pageSize="+iPageSize+"&from=home";
				
				HttpUtils http = new HttpUtils();
				http.Get(url, listParam,mHandler,-1);
				
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}.start();
	}
	
	/**
	 * Same request shape as getPriceOffFromHome but against the gift list path.
	 */
	public void getGiftListFromHome(final Handler mHandler,final int iPageSize){
		new Thread(){
			public void run(){
				Looper.prepare(); 
				HttpParameters listParam = new HttpParameters(URL.CMD.gift);
				String url=URL.getBaseUrl()+"/gift/list.do?";
				url+="accesskey="+AppData.getInstance().getAccessKey()+"&pageSize="+iPageSize+"&from=home";
				
				HttpUtils http = new HttpUtils();
				http.Get(url, listParam,mHandler,-1);
				
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}.start();
	}
	
	/**
	 * Latest goods; only the page size is sent, with no page index.
	 */
	public void getNewGoods(final Handler mHandler,final int iPageSize){
		new Thread(){
			public void run(){
				Looper.prepare(); 
				HttpParameters listParam = new HttpParameters(URL.CMD.goods);
				String url=URL.getBaseUrl()+"/goods/last.do?";
				url+="accesskey="+AppData.getInstance().getAccessKey()+"&pageSize="+iPageSize;
				
				HttpUtils http = new HttpUtils();
				http.Get(url, listParam,mHandler,-1);
				
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}.start();
	}
	
	public void getGoodsCateList(final Handler mHandler){
		new Thread(){
			public void run(){
				Looper.prepare(); 
				HttpParameters listParam = new HttpParameters(URL.CMD.cate_list);
				String url=URL.getBaseUrl()+"/goods/cate_list.do?";
				url+="accesskey="+AppData.getInstance().getAccessKey();
				HttpUtils http = new HttpUtils();
				http.Get(url, listParam,mHandler,-1);
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}.start();
	}
	
	/**
	 * cateId, pageSize and pageIndex are all required and go into the query exactly as passed,
	 * without encoding.
	 */
	public void getGoodsList(final Handler mHandler,final String cateId,final String pageSize,final String pageIndex){
		new Thread(){
			public void run(){
				Looper.prepare(); 
				HttpParameters listParam = new HttpParameters(URL.CMD.goods_list);
				String url=URL.getBaseUrl()+"/goods/list.do?";
				url+="accesskey="+AppData.getInstance().getAccessKey();
				url+="&cateId="+cateId+"&pageSize="+pageSize+"&pageIndex="+pageIndex;
				
				HttpUtils http = new HttpUtils();
				http.Get(url, listParam,mHandler,-1);
				
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}.start();
	}
	
	
	/**
	 * One search entry point for both modes: isKeyword chooses which parameter name carries key.
	 * pageIndex may be null.
	 */
	public void getGoodsByKeywordOrBarCode(final Handler mHandler,final boolean isKeyword,final String picSize,
																final String key,final String pageSize,final String pageIndex){
		new Thread(){
			public void run(){
				Looper.prepare(); 
				String keyParam;
				// Example: isKeyword=false and key "123" produce "&barcode=123"; with true the
				// same key would go out as "&keyword=123".
				if(isKeyword)
				{
					keyParam = "&keyword=";
				}
				else
				{
					keyParam = "&barcode=";
				}
				HttpParameters listParam = new HttpParameters(URL.CMD.goods_list);
			    String url=URL.getBaseUrl()+"/goods/list.do?";
				url+="accesskey="+AppData.getInstance().getAccessKey();
				// The picture size sent is always "mid". Only key passes through encode, because
				// it is the one value here likely to hold free text.
				url+="&picsize=mid"+keyParam+encode(key)+"&pageSize="+pageSize;
				// A null pageIndex leaves the parameter out entirely instead of sending "null".
				if(pageIndex!=null)
				{
					url+="&pageIndex="+pageIndex;
				}
				
				HttpUtils http = new HttpUtils();
				http.Get(url, listParam,mHandler,-1);
				
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}.start();
	}
	
	
	/**
	 * Goods detail by id; the id is appended unencoded.
	 */
	public void getGoodsDetail(final Handler mHandler,final String goodsId){
		new Thread(){
			public void run(){
				Looper.prepare(); 
				HttpParameters listParam = new HttpParameters(URL.CMD.goods_info);
				String url=URL.getBaseUrl()+"/goods/detail.do?";
				url+="accesskey="+AppData.getInstance().getAccessKey();
				url+="&id="+goodsId;
				
				HttpUtils http = new HttpUtils();
				http.Get(url, listParam,mHandler,-1);
				
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}.start();
	}
	
	/**
	 * Lists the agents for one spec. The spec id travels in the "id" parameter.
	 */
	public void getSpecAgents(final Handler mHandler,final String specId){
		new Thread(){
			public void run(){
				Looper.prepare(); 
				HttpParameters listParam = new HttpParameters(URL.CMD.spec_agents);
				String url=URL.getBaseUrl()+"/goods/spec_agents.do?";
				url+="accesskey="+AppData.getInstance().getAccessKey();
				url+="&id="+specId;
				
				HttpUtils http = new HttpUtils();
				http.Get(url, listParam,mHandler,-1);
				
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}.start();
	}
	
	
	/**
	 * Paged discount list. pageIndex and from are optional and are handled differently when null.
	 */
	public void getPriceoff(final Handler mHandler,final String pageSize,final String pageIndex,final String from)
	{
		new Thread(){
			public void run(){
				Looper.prepare(); 
				HttpParameters listParam = new HttpParameters(URL.CMD.priceoff_list);
				String url=URL.getBaseUrl()+"/priceoff/list.do?";
				url+="accesskey="+AppData.getInstance().getAccessKey();
				url+="&pageSize="+pageSize;
				if(pageIndex!=null)
				{
					url+="&pageIndex="+pageIndex;
				}
				
				// A null from falls back to "activity_page", so the server always receives some
				// "from" value.
				if(from==null)
				{
					url+="&from=activity_page";
				}
				else
				{
					url+="&from="+from;
				}
				
				HttpUtils http = new HttpUtils();
				http.Get(url, listParam,mHandler,-1);
				
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}.start();
	}
	
	/**
	 * Detail of one discounted good, served by the priceoff path rather than the general goods
	 * path.
	 */
	public void getPriceOffGoodsInfo(final Handler mHandler,final String goodsId)
	{
		new Thread(){
			public void run(){
				Looper.prepare(); 
				HttpParameters listParam = new HttpParameters(URL.CMD.priceoff_goods_info);
				String url=URL.getBaseUrl()+"/priceoff/goods_detail.do?";
				url+="accesskey="+AppData.getInstance().getAccessKey();
				url+="&id="+goodsId;
				
				HttpUtils http = new HttpUtils();
				http.Get(url, listParam,mHandler,-1);
				
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}.start();
	}
	
	
	/**
	 * Gift-list counterpart of getPriceoff, with the same null handling for pageIndex and from.
	 */
	public void getGiftList(final Handler mHandler,final String pageSize,final String pageIndex,final String from)
	{
		new Thread(){
			public void run(){
				Looper.prepare(); 
				HttpParameters listParam = new HttpParameters(URL.CMD.gift_list);
				String url=URL.getBaseUrl()+"/gift/list.do?";
				url+="accesskey="+AppData.getInstance().getAccessKey();
				url+="&pageSize="+pageSize;
				if(pageIndex!=null)
				{
					url+="&pageIndex="+pageIndex;
				}
				
				if(from==null)
				{
					url+="&from=activity_page";
				}
				else
				{
					url+="&from="+from;
				}
				
				HttpUtils http = new HttpUtils();
				http.Get(url, listParam,mHandler,-1);
				
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}.start();
	}
	
	public void getGIftGoodsDetail(final Handler mHandler,final String id)
	{
		new Thread(){
			public void run(){
				Looper.prepare(); 
				HttpParameters listParam = new HttpParameters(URL.CMD.gift_goods_info);
				String url=URL.getBaseUrl()+"/gift/goods_detail.do?";
				url+="accesskey="+AppData.getInstance().getAccessKey();
				url+="&id="+id;
				
				HttpUtils http = new HttpUtils();
				http.Get(url, listParam,mHandler,-1);
				
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}.start();
	}
	
	/**
	 * Adds an item to the cart by POST. activityId must be non-null, since equals is called on it
	 * directly.
	 */
	public void AddToShoppingCart(final Handler mHandler,final String agentId,final String specId,final String number,
															   final String activityType,final String activityId)
	{
		new Thread(){
			public void run(){
				Looper.prepare(); 
				HttpParameters listParam = new HttpParameters(URL.CMD.add_to_shopping_cart);
				String url=URL.getBaseUrl()+"/shoppingcar/add.do?";
				url+="accesskey="+AppData.getInstance().getAccessKey();
				url+="&agentId="+agentId+"&specId="+specId+"&number="+number+"&activityType="+activityType;
				
				// The string "0" means no activity: activityId is then omitted, while activityType
				// is still sent.
				if(!activityId.equals("0"))
				{
					url+="&activityId="+activityId;
				}	
				HttpUtils http = new HttpUtils();
				http.executeHttpPostRequest(url, listParam,mHandler,-1);
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}.start();
	}
	
	/**
	 * Unlike the methods above, this and every later method skip the Looper setup and simply
	 * return after the request.
	 */
	public void getShoppingCartList(final Handler mHandler)
	{
		new Thread(){
			public void run(){
				HttpParameters listParam = new HttpParameters(URL.CMD.get_shopping_cart_list);
				String url=URL.getBaseUrl()+"/shoppingcar/list.do?";
				url+="accesskey="+AppData.getInstance().getAccessKey();
				
				HttpUtils http = new HttpUtils();
				http.Get(url, listParam,mHandler,-1);
				
			}
		}.start();
	}
	
	/**
	 * Sends one "id" parameter per list element, so two ids give "&id=a&id=b" and an empty list
	 * sends only the access key. Ids are not stripped of quotes here.
	 */
	public void RemoveShoppingCart(final Handler mHandler,final List<String> listId)
	{
		new Thread(){
			public void run(){
				HttpParameters listParam = new HttpParameters(URL.CMD.remove_shopping_cart);
				String url=URL.getBaseUrl()+"/shoppingcar/remove.do?";
				url+="accesskey="+AppData.getInstance().getAccessKey();
				
				for(String id:listId)
				{
					url+="&id="+id;
				}
				
				HttpUtils http = new HttpUtils();
				http.executeHttpPostRequest(url, listParam,mHandler,-1);
			}
		}.start();
	}
	
	/**
	 * Double quotes are removed from id before sending, so a quoted value such as "\"42\"" becomes
	 * 42; cnt is sent as given.
	 */
	public void UpdateShoppingCount(final Handler mHandler,final String id,final String cnt)
	{
		new Thread(){
			public void run(){
				HttpParameters listParam = new HttpParameters(URL.CMD.update_shopping_cart);
				String url=URL.getBaseUrl()+"/shoppingcar/update_cnt.do?";
				url+="accesskey="+AppData.getInstance().getAccessKey();
				url+="&id="+id.replace("\"", "");
				url+="&cnt="+cnt;
				HttpUtils http = new HttpUtils();
				http.executeHttpPostRequest(url, listParam,mHandler,-1);
			}
		}.start();
	}
	
	
	/**
	 * Each id has its double quotes stripped before being appended as a repeated "id" parameter.
	 * Reassigning s changes only the loop variable, not the list.
	 */
	public void CheckGoods(final Handler mHandler,final List<String> listId)
	{
		new Thread(){
			public void run(){
				HttpParameters listParam = new HttpParameters(URL.CMD.goods_check);
				String url=URL.getBaseUrl()+"/shoppingcar/goods_check.do?";
				url+="accesskey="+AppData.getInstance().getAccessKey();
				for(String s:listId)
				{
					s=s.replace("\"", "");
					url+="&id="+s;
				}
				HttpUtils http = new HttpUtils();
				http.executeHttpPostRequest(url, listParam,mHandler,-1);
			}
		}.start();
	}
	
	public void getDeliveryAddress(final Handler mHandler)
	{
		new Thread(){
			public void run(){
				HttpParameters listParam = new HttpParameters(URL.CMD.delivery_add);
				String url=URL.getBaseUrl()+"/delivery_address/get.do?";
				url+="accesskey="+AppData.getInstance().getAccessKey();
				
				HttpUtils http = new HttpUtils();
				http.Get(url, listParam,mHandler,-1);
			}
		}.start();
	}
	
	
	/**
	 * All three address fields are URL-encoded with UTF-8 before being added, since they can hold
	 * spaces and non-ASCII text.
	 */
	public void UpdateDeliveryAddress(final Handler mHandler,final String linkman,final String linkPhone,final String address)
	{
		new Thread(){
			public void run(){
				String lm=null,lp=null,add=null;
				// The three encodes share one try, so a failure on any of them leaves that field
				// and any later ones as null.
				try {
					 lm = URLEncoder.encode(linkman, "UTF-8");
					 lp = URLEncoder.encode(linkPhone, "UTF-8");
					 add = URLEncoder.encode(address, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				HttpParameters listParam = new HttpParameters(URL.CMD.update_delivery_add);
				String url=URL.getBaseUrl()+"/delivery_address/update.do?";
				url+="accesskey="+AppData.getInstance().getAccessKey();						
				url+="&linkman="+lm;
				url+="&linkphone="+lp;
				url+="&address="+add;
				
				HttpUtils http = new HttpUtils();
				http.executeHttpPostRequest(url, listParam,mHandler,-1);
			}
		}.start();
	}
	
	
	/**
	 * Builds the order submission: quote-stripped cart ids as repeated "id" parameters, one
	 * encoded wishtime, then one encoded "remarks" entry per element of remarks.
	 */
	public void SubmitShoppingCart(final Handler mHandler,final List<String> listId,final String wishtime,final List<String> remarks)
	{
		new Thread(){
			public void run(){
				HttpParameters listParam = new HttpParameters(URL.CMD.submit_shopping_cart);
				String url=URL.getBaseUrl()+"/shoppingcar/submit.do?";
				url+="accesskey="+AppData.getInstance().getAccessKey();		
			
				for(String s:listId)
				{
					s=s.replace("\"", "");
					url+="&id="+s;
				}
				
				url+="&wishtime="+encode(wishtime);
				// Remarks are sent as a separate list after the ids. Any pairing between ids and
				// remarks therefore rests on both lists keeping the same order.
				for(String s:remarks)
				{
					url+="&remarks="+encode(s);
				}
				
				HttpUtils http = new HttpUtils();
				http.executeHttpPostRequest(url, listParam,mHandler,-1);
			}
		}.start();
	}
	
	//获取待支付订单
	public void getOrderListTransPay(final Handler mHandler)
	{
		// Same list_trans path as the paid-orders request; only type=pay distinguishes them.
		new Thread(){
			public void run(){
				HttpParameters listParam = new HttpParameters(URL.CMD.order_list_trans_pay);
				String url=URL.getBaseUrl()+"/order/list_trans.do?";
				url+="accesskey="+AppData.getInstance().getAccessKey();
				url+="&type=pay";
				
				HttpUtils http = new HttpUtils();
				http.Get(url, listParam,mHandler,-1);
			}
		}.start();
	}
	
	//获取已支付订单
	public void getOrderListTransSend(final Handler mHandler)
	{
		new Thread(){
			public void run(){
				HttpParameters listParam = new HttpParameters(URL.CMD.order_list_trans_send);
				String url=URL.getBaseUrl()+"/order/list_trans.do?";
				url+="accesskey="+AppData.getInstance().getAccessKey();
				url+="&type=send";
				
				HttpUtils http = new HttpUtils();
				http.Get(url, listParam,mHandler,-1);
			}
		}.start();
	}
	
	//获取签收的订单列表
	public void getOrderListReceive(final Handler mHandler)
	{
		// Delivery lists share list_delivery; type=receive and type=comment select which orders
		// come back.
		new Thread(){
			public void run(){
				HttpParameters listParam = new HttpParameters(URL.CMD.order_list_receive);
				String url=URL.getBaseUrl()+"/order/list_delivery.do?";
				url+="accesskey="+AppData.getInstance().getAccessKey();
				url+="&type=receive";
				
				HttpUtils http = new HttpUtils();
				http.Get(url, listParam,mHandler,-1);
			}
		}.start();
	}
	
	//获取待评论订单列表
	public void getOrderListComment(final Handler mHandler)
	{
		new Thread(){
			public void run(){
				HttpParameters listParam = new HttpParameters(URL.CMD.order_list_appraise);
				String url=URL.getBaseUrl()+"/order/list_delivery.do?";
				url+="accesskey="+AppData.getInstance().getAccessKey();
				url+="&type=comment";
				
				HttpUtils http = new HttpUtils();
				http.Get(url, listParam,mHandler,-1);
			}
		}.start();
	}
	
	//取消订单
	public void CancelOrder(final Handler mHandler,final List<String> listId)
	{
		// Cancels any number of orders in one POST by repeating "id"; ids are not stripped of
		// quotes here.
		new Thread(){
			public void run(){
				HttpParameters listParam = new HttpParameters(URL.CMD.cancel_order);
				String url=URL.getBaseUrl()+"/order/cancel.do?";
				url+="accesskey="+AppData.getInstance().getAccessKey();
				for(String id:listId)
				{
					url+="&id="+id;
				}
				
				HttpUtils http = new HttpUtils();	
				http.executeHttpPostRequest(url, listParam,mHandler,-1);
			}
		}.start();
	}
	
	//确认收货
	public void getConfirmOrder(final Handler mHandler,final String id)
	{
		// Confirms receipt using GET, where most state-changing calls here use POST.
		new Thread(){
			public void run(){
				HttpParameters listParam = new HttpParameters(URL.CMD.order_confirm);
				String url=URL.getBaseUrl()+"/order/confirm_receipt.do?";
				url+="accesskey="+AppData.getInstance().getAccessKey();
				url+="&id="+id;
				
				HttpUtils http = new HttpUtils();
				http.Get(url, listParam,mHandler,-1);
			}
		}.start();
	}
	
	//评论订单
	public void OrderCommet(final Handler mHandler,final String id,final String agentScore,final String manScore,final String comments)
	{
		// Sends both scores unencoded. comments is optional and is encoded only when present.
		new Thread(){
			public void run(){
				HttpParameters listParam = new HttpParameters(URL.CMD.comment);
				String url=URL.getBaseUrl()+"/order/comment.do?";
				url+="accesskey="+AppData.getInstance().getAccessKey();
				url+="&id="+id;
				url+="&agentScore="+agentScore;
				url+="&manScore="+manScore;
				// A null comments leaves the parameter out entirely.
				if(comments!=null)
				{
					url+="&comments="+encode(comments);
				}
				
				HttpUtils http = new HttpUtils();
				http.executeHttpPostRequest(url, listParam,mHandler,-1);
			}
			
		}.start();
	}
	
	//获取订单历史记录
	public void getOrderHistory(final Handler mHandler,final String pageIndex,final String pageSize )
	{
		// pageIndex and pageSize are both required; null values would be appended as the text
		// "null".
		new Thread(){
			public void run(){
				HttpParameters listParam = new HttpParameters(URL.CMD.order_history);
				String url=URL.getBaseUrl()+"/order/history.do?";
				url+="accesskey="+AppData.getInstance().getAccessKey();
				url+="&pageIndex="+pageIndex;
				url+="&pageSize="+pageSize;
				
				HttpUtils http = new HttpUtils();
				http.Get(url, listParam,mHandler,-1);
			}
		}.start();
	}
	
	//获取订单历史详情
	public void getOrderHistoryDeatil(final Handler mHandler,final String id)
	{
		new Thread(){
			public void run(){
				HttpParameters listParam = new HttpParameters(URL.CMD.order_history_detail);
				String url=URL.getBaseUrl()+"/order/history_detail.do?";
				url+="accesskey="+AppData.getInstance().getAccessKey();
				url+="&id="+id;
				
				HttpUtils http = new HttpUtils();
				http.Get(url, listParam,mHandler,-1);
			}
		}.start();
	}
	
	/**
	 * The activity id and gift id go out as "actid" and "gftid", the names the server expects.
	 */
	public void getGiftInfo(final Handler mHandler,final String actId,final String giftId)
	{
		new Thread(){
			public void run(){
				HttpParameters listParam = new HttpParameters(URL.CMD.gift_info);
				String url=URL.getBaseUrl()+"/gift/gift_detail.do?";
				url+="accesskey="+AppData.getInstance().getAccessKey();
				url+="&actid="+actId;
				url+="&gftid="+giftId;
				
				HttpUtils http = new HttpUtils();
				http.Get(url, listParam,mHandler,-1);
			}
		}.start();
	}
	
	/**
	 * Needs no access key, so it can run before login.
	 */
	public void getSvrPhone(final Handler mHandler)
	{
		new Thread(){
			public void run(){
				HttpParameters listParam = new HttpParameters(URL.CMD.get_svr_phone);
				String url=URL.getBaseUrl()+"/service_tel.do?";
				
				HttpUtils http = new HttpUtils();
				http.Get(url, listParam,mHandler,-1);
			}
		}.start();
	}
	
	/**
	 * All three passwords are URL-encoded and sent in plain form, unlike Login's hashed password.
	 */
	public void UpdateUserPwd(final Handler mHandler,final String oldPwd,final String newPwd,final String conformNewPwd)
	{
		new Thread(){
			public void run(){
				HttpParameters listParam = new HttpParameters(URL.CMD.update_pwd);
				String url=URL.getBaseUrl()+"/personal/update_passwd.do?";
				url+="accesskey="+AppData.getInstance().getAccessKey();
				url+="&originalPassword="+encode(oldPwd);
				url+="&newPassword="+encode(newPwd);
				url+="&confPassword="+encode(conformNewPwd);
				
				HttpUtils http = new HttpUtils();
				http.executeHttpPostRequest(url, listParam,mHandler,-1);
			}
		}.start();
	}
	
	public void getPersonalInfo(final Handler mHandler)
	{
		new Thread(){
			public void run(){
				HttpParameters listParam = new HttpParameters(URL.CMD.person_info);
				String url=URL.getBaseUrl()+"/personal/info.do?";
				url+="accesskey="+AppData.getInstance().getAccessKey();
				
				HttpUtils http = new HttpUtils();
				http.Get(url, listParam,mHandler,-1);
			}
		}.start();
	}
	
	/**
	 * Version check; like getSvrPhone it sends no key.
	 */
	public void getNewVersion(final Handler mHandler)
	{
		new Thread(){
			public void run(){
				HttpParameters listParam = new HttpParameters(URL.CMD.get_new_version);
				String url=URL.getBaseUrl()+"/version/v_detail.do?";
				
				HttpUtils http = new HttpUtils();
				http.Get(url, listParam,mHandler,-1);
			}
		}.start();
	}
	
	/**
	 * URL-encodes str as UTF-8. If encoding throws, the exception is printed and str is returned
	 * unchanged.
	 */
	private String encode(String str)
	{
		try {
			str = URLEncoder.encode(str, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return str;
	}
}
