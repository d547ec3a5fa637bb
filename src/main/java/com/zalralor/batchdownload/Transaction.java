package com.zalralor.batchdownload;

import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

/**
 * One download of the batch: its URL, what it is, and once done, the model and rows it gave; the
 * finished runnable then adds the next level's transactions. Its id is its index in its level.
 */
public class Transaction {

	int id;
	Type type = Type.DataFeed;
	private String url;
	private String feedType;
	private volatile boolean complete;
	private final List<DataRow> results = new ArrayList<DataRow>();
	private Object dataModel;
	private Runnable finishedRunnable;

	public Transaction() {
	}

	public int getId() {
		return id;
	}

	public Type getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFeedType() {
		return feedType;
	}

	public void setFeedType(String feedType) {
		this.feedType = feedType;
	}

	public boolean isComplete() {
		return complete;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	public List<DataRow> getResults() {
		return results;
	}

	public Object getDataModel() {
		return dataModel;
	}

	public void setDataModel(Object dataModel) {
		this.dataModel = dataModel;
	}

	public Runnable getFinishedRunnable() {
		return finishedRunnable;
	}

	public void setFinishedRunnable(Runnable finishedRunnable) {
		this.finishedRunnable = finishedRunnable;
	}
}
