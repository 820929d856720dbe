/*
 * Models one push notification, filled either from a server JSON message or from a stored database
 * row, with its read status kept as an enum. JSON parsing always marks the push as NON_LETTO,
 * while the database path restores the stored status code through Status.getFromCode.
 */
package it.taldalor.solladex.models.objects;

import android.content.Context;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

public class Push implements IParsable<Push> {
	
	
	private int id;
	
	private String dttm;
	
	private String action;
	
	private String text;
	
	private String runAction;

    private boolean isApp;
	
	
	private Status status;
	
	/**
	 * Each constant carries the integer returned by getValue. getFromCode maps 0 to NON_LETTO, 1
	 * to LETTO and every other code, 2 and -1 included, to ELIMINATO.
	 */
	public static enum Status {
		NON_LETTO(0), LETTO(1), ELIMINATO(-1);
		
		public static Status getFromCode(int code) {
			switch (code) {
			case 0:
				return NON_LETTO;
			case 1:
				return LETTO;
			case 2:
				return ELIMINATO;
			default:
				return ELIMINATO;
			}
		}
		
		private int value;
		
		
		Status(int value) {
			this.value = value;
		}
		
		public int getValue() {
			return value;
		}
	}
	

	
	@Override
	public Push parseJson(JSONObject json) throws JSONException {
		id = Integer.parseInt(json.getString("pushid"));
		dttm = json.getString("dttm");
		action = json.getString("action");
		text = json.getString("text");

        // The three targets are checked in this order, and each present, non-null one overwrites
        // the previous, so url beats category, which beats collection. With both collection and
        // url set, runAction ends as the url; with none of them, it keeps its prior value.
        if(json.has("collection") && !json.isNull("collection")) {
            runAction =  json.getString("collection");
        }

        if(json.has("category") && !json.isNull("category")) {
            runAction = json.getString("category");
        }

        if(json.has("url") && !json.isNull("url")) {
            runAction = json.getString("url");
        }

        if(json.has("isapp")) {
            this.isApp = json.getBoolean("isapp");
        } else {
            this.isApp = false;
        }

        status = Status.NON_LETTO;
		
		return this;
	}
	
	@Override
	public Push parseDB(Context context, Cursor cursor) {
		id = cursor.getInt(cursor.getColumnIndex("id"));
		dttm = cursor.getString(cursor.getColumnIndex("dttm"));
		action = cursor.getString(cursor.getColumnIndex("action"));
		text = cursor.getString(cursor.getColumnIndex("text"));
		runAction = cursor.getString(cursor.getColumnIndex("run_action"));
		// is_app is stored as an integer, and only 1 means true.
		this.isApp = (1 == cursor.getInt(cursor.getColumnIndex("is_app")));
		status = Status.getFromCode(cursor.getInt(cursor.getColumnIndex("status")));
		
		return this;
	}
	
	public Status getStatus() {
		return status;
	}
	
	public void setStatus(Status status) {
		this.status = status;
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public String getDttm() {
		return dttm;
	}
	
	public void setDttm(String dttm) {
		this.dttm = dttm;
	}
	
	public String getAction() {
		return action;
	}
	
	public void setAction(String action) {
		this.action = action;
	}
	
	public String getText() {
		return text;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	public String getRunAction() {
		return runAction;
	}
	
	public void setRunAction(String runAction) {
		this.runAction = runAction;
	}

	public boolean isApp() {
		return this.isApp;
	}

	public void setApp(boolean isApp) {
		this.isApp = isApp;
	}
}
