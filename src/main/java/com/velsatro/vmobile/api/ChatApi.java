/*
 * Five calls reach the /api/chat endpoints on the API host. Each call sends the credential's
 * person type as "l", and the context and token as named values through HttpHelper. Room lists,
 * messages and typing status are read with GET. A typing notice is a POST with a small JSON body,
 * and a new message is a PUT. Every call returns null when the server answers 401, after notifying
 * the global observer that the token expired. It also returns null when the reply has no body or
 * an exception is caught. Otherwise the body is parsed as a JSONObject into the call's response
 * type.
 */
package com.velsatro.vmobile.api;

import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.chat.ChatRoomResponse;
import com.velsatro.vmobile.api.to.chat.DefaultResponse;
import com.velsatro.vmobile.api.to.chat.MessageResponse;
import com.velsatro.vmobile.api.to.chat.Messages;
import com.velsatro.vmobile.api.to.chat.NewMessage;
import com.velsatro.vmobile.api.to.chat.TypingResponse;
import com.velsatro.vmobile.helper.HttpHelper;

import java.util.Hashtable;

import org.json.JSONObject;

public final class ChatApi {
	public static ChatRoomResponse getMyRooms(
			UserCredentials credential, UserContext ctx, String page
			){
		ChatRoomResponse roomResponse = null;
		Hashtable<String, String> headers = new Hashtable<String, String>();
		String url = String.format(
				"%s/api/chat/rooms?l=%s",
				VMApplication.getInstance().getApiHost(),
				credential.getPersonType()
				);
		// A null page omits paging; otherwise the value is appended as given, so page "2" yields
		// "...?l=X&page=2".
		if(page != null){
			String pagerParams = "&page="+page;
			url = url.concat(pagerParams); 
		}
		try{
			headers.put("ctx", ctx.toString());
			headers.put("tk", credential.getToken());
			HttpHelper.Response response = HttpHelper.request(
					url, HttpHelper.RequestMethod.GET, headers, null
					);
			if(response.getCode() == 401){
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
			}else{
				if(response.getData() != null){
					String auth = new String(response.getData());				
					roomResponse = new ChatRoomResponse(new JSONObject(auth));
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return roomResponse;
	}
	
	public static MessageResponse getMyMessages(
			UserCredentials credential, UserContext ctx, String roomId, String messageId, Boolean isForOld
			){
		MessageResponse msgResponse = null;
		Hashtable<String, String> headers = new Hashtable<String, String>();
		String url = String.format(
				"%s/api/chat/messages?l=%s&roomid=%s",
				VMApplication.getInstance().getApiHost(),
				credential.getPersonType(),
				roomId
				);
		// With no messageId the newest page is fetched. Otherwise isForOld picks "before" (older)
		// or "after" (newer) that id. A null isForOld here fails unboxing with a
		// NullPointerException, which is thrown before the try and so reaches the caller.
		if(messageId != null){
			String pagerParams;
			if(isForOld) {
				pagerParams = "&before="+messageId;
			}else {
				pagerParams= "&after="+messageId;
			}
			url = url.concat(pagerParams); 
		}
		try{
			headers.put("ctx", ctx.toString());
			headers.put("tk", credential.getToken());
			HttpHelper.Response response = HttpHelper.request(
					url, HttpHelper.RequestMethod.GET, headers, null
					);
			if(response.getCode() == 401){
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
			}else{
				if(response.getData() != null){
					String auth = new String(response.getData());				
					msgResponse = new MessageResponse(new JSONObject(auth));
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return msgResponse;
	}
	
	public static DefaultResponse sendTyping(
			UserCredentials credential, UserContext ctx, String roomId
			){
		DefaultResponse status = null;
		Hashtable<String, String> headers = new Hashtable<String, String>();
		String url = String.format(
				"%s/api/chat/settyping?l=%s",
				VMApplication.getInstance().getApiHost(),
				credential.getPersonType()
				);
		try{
			// The content-type entry travels in the same table as ctx and tk and marks the POST
			// body as JSON.
			headers.put("content-type", "application/json; charset=utf-8");
			headers.put("ctx", ctx.toString());
			headers.put("tk", credential.getToken());
			HttpHelper.Response response = HttpHelper.request(
					url, HttpHelper.RequestMethod.POST, headers, "{\"Id\":\""+ roomId +"\"}"
					);
			if(response.getCode() == 401){
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
			}else{
				// A 404 is treated as no result, even if it carries a body.
				if(response.getCode() != 404){
					if(response.getData() != null){
						String auth = new String(response.getData());				
						status = new DefaultResponse(new JSONObject(auth));
					}					
				}
			}				
		}catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}
	
	public static DefaultResponse sendMessageToServer(
			UserCredentials credential, UserContext ctx, Messages msg
			){
		DefaultResponse status = null;
		Hashtable<String, String> headers = new Hashtable<String, String>();
		String url = String.format(
				"%s/api/chat/messages?l=%s",
				VMApplication.getInstance().getApiHost(),
				credential.getPersonType() 
				);
		// Only the room id, the type and the message text are copied from msg; the NewMessage's
		// string form becomes the PUT body.
		NewMessage nMsg = new NewMessage();
		nMsg.setRoomId(msg.getRoomId());
		nMsg.setType(msg.getType());
		nMsg.setData(msg.getMessage());
		try{
			headers.put("content-type", "application/json; charset=utf-8");
			headers.put("ctx", ctx.toString());
			headers.put("tk", credential.getToken());
			HttpHelper.Response response = HttpHelper.request(
					url, HttpHelper.RequestMethod.PUT, headers, nMsg.toString()
					);
			if(response.getCode() == 401){
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
			}else{
				if(response.getData() != null){
					String auth = new String(response.getData());				
					status = new DefaultResponse(new JSONObject(auth));
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}
	
	public static TypingResponse getWhoIsTyping(
			UserCredentials credential, UserContext ctx, String roomId
			){
		TypingResponse typingResponse = null;
		Hashtable<String, String> headers = new Hashtable<String, String>();
		// roomId is inserted into the query as it stands, with no encoding.
		String url = String.format(
				"%s/api/chat/whoistyping?l=%s&roomid=%s",
				VMApplication.getInstance().getApiHost(),
				credential.getPersonType(),
				roomId 
				);
		try{
			headers.put("ctx", ctx.toString());
			headers.put("tk", credential.getToken());
			HttpHelper.Response response = HttpHelper.request(
					url, HttpHelper.RequestMethod.GET, headers, null
					);
			if(response.getCode() == 401){
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
			}else{
				// As with sendTyping, a 404 yields null rather than a parsed TypingResponse.
				if(response.getCode() != 404){
					if(response.getData() != null){
						String auth = new String(response.getData());				
						typingResponse = new TypingResponse(new JSONObject(auth));
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return typingResponse;
	}	
}
