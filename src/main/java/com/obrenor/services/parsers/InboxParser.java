/*
 * Turns an inbox response into Message objects, one per entry of the required "messages" array,
 * keeping array order. Each message takes its file path from message_id, a server id derived from
 * that path, a date, a subject, a summary and a read flag. Any missing required key fails the
 * whole parse as a ParseException.
 */
package com.obrenor.services.parsers;

import com.obrenor.app.Utils;
import com.obrenor.app.model.Message;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InboxParser extends DefaultJSONParser<List<Message>> {

	@Override
	protected List<Message> parse(JSONObject json) throws ParseException {
		List<Message> messages = new ArrayList<Message>();
		try {
			JSONArray jsonArray = json.getJSONArray("messages");
			for (int i = 0; i < jsonArray.length(); i++) {
				Message message = parseMessage(jsonArray.getJSONObject(i));
				messages.add(message);
			}
	
		} catch (JSONException e) {
			throw new ParseException(getClass().getSimpleName() + ".parse(JSONObject) " + e.getMessage());
		}
		return messages;
	}
	
	private Message parseMessage(JSONObject json) throws JSONException, ParseException {
		Message message = new Message();
		
		message.setFilePath(json.getString("message_id"));
		message.setServerId(parseFilePath(message));
		
		Date d = parseMessageDate(json);
		if (d != null) {
			message.setDate(d.getTime());
		}
		
		message.setSubject(json.getString("subject"));
		message.setSummary(json.getString("summary"));
		// A status greater than zero counts as read; zero or a negative value counts as unread.
		message.setIsRead((json.getInt("status") > 0));
		
		return message;
	}
	
	public static Date parseMessageDate(JSONObject json) throws JSONException, ParseException {
		Date d = null;
		StringBuilder result = new StringBuilder();
		
		result.append(json.getString("date"));
		
		// An empty date string gives null and the message date stays unset. A non-empty string the
		// formatter cannot read throws ParseException.
		if (result.length() > 0) {
			try {
				d = Utils.getYearMonthDayDateFormatter().parse(result.toString());
			} 
			catch (java.text.ParseException e) {
				throw new ParseException("InboxParser.parseMesageDate(JSONObject) exception in date parsing:" + e.getMessage());
			}
		}
		
		return d;
	}
	
	
	/**
	 * For example, "inbox/123.json" splits on "/" into two parts and keeps "123.json", then
	 * splitting on ".json" leaves "123". A path with no slash or with more than one slash returns
	 * null. A name whose split gives more than one piece keeps its extension.
	 */
	public static String parseFilePath(Message message){
		//get the new file name after removing the path and extension
		// format: <folder>/<id of notification>.json
		String separator = "/";
		String ext = ".json";
		String newFileName = null;
		if(!Utils.isEmpty(message.getFilePath())){
			if(message.getFilePath().contains(separator)){
				String []vals = message.getFilePath().split(separator);
				if(vals.length == 2){
					newFileName = vals[1];
				}
			}
			if(newFileName!=null){
				if(newFileName.contains(ext)){
					String[] fname = newFileName.split(ext);
					if(fname.length==1){
						newFileName = fname[0];
					}
				}
			}
		}
		
		return newFileName;
	}
}
