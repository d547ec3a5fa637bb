/*
 * Shows one poll, loaded by the guid from the intent extras, either as a paged questionnaire to
 * answer or as an expandable list of per-question results. onCreate wires the views and calls
 * getPoll. Its callback onDataReady stores the poll and its questions, then posts dataReady to the
 * handler. dataReady shows results when the poll is past or a stored preference marks it taken,
 * and builds the pager otherwise. Answer widgets, through onCheckedChanged, onTouch and text
 * watchers, fill the shared results map keyed by question id. submitAnswer serialises that map
 * with resultToJSON on a worker thread and posts it; on success it stores the taken flag and
 * reloads fresh data so the results view replaces the pager.
 */
package com.zalralor.app_1588.polls;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.ResultCodes;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.events.TextWatcherAdapter;
import com.zalralor.framework.AbstractActivityII;
import com.zalralor.framework.MoroPagerAdapter;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.helpers.ViewHelper;
import com.zalralor.models.DataRow;
import com.zalralor.useractions.OnShareClickListener;
import com.zalralor.views.MoroButton;
import com.zalralor.views.ProgressView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PollsDetail extends AbstractActivityII 
						 implements ViewPager.OnPageChangeListener, CompoundButton.OnCheckedChangeListener, View.OnTouchListener {

	/**
	 * Used as the log tag and as the prefix of the submit thread's name.
	 */
	public static final String TAG = PollsDetail.class.getName();
	
	private final int wrap = RelativeLayout.LayoutParams.WRAP_CONTENT;
	private final int fill = RelativeLayout.LayoutParams.FILL_PARENT;
	
	/**
	 * Identifies the poll for the detail URL, the post URL, the share listener and the taken-flag
	 * preference key.
	 */
	private String guid;
	/**
	 * Preference key built from "poll", "_" and the guid; submitAnswer sets it true after a
	 * successful post, and dataReady reads it.
	 */
	private String pollTakenKey;
	/**
	 * Read in dataReady; it selects the thank-you header and suppresses the share footer in the
	 * results view.
	 */
	private boolean pollTaken;
	
	private OnShareClickListener shareClickListener;
	
	// ui components
	private ProgressView progress;
	private RelativeLayout pollWrapper;
	private RelativeLayout buttonContainer;
	private ViewPager questionPager;
	private MoroButton submitButton;
	private MoroButton nextButton;
	private MoroButton prevButton;
	private ExpandableListView resultList;
	
	// poll data and collected responses
	private DataRow poll;
	private List<DataRow> questions = new ArrayList<DataRow>();
	/**
	 * Maps a question id to a String answer id (single choice), an ArrayList<String> of answer ids
	 * (checkboxes) or the typed text (free). A question with no entry is left out of the submitted
	 * JSON.
	 */
	private final HashMap<String, Object> results = new HashMap<String, Object>();
	/**
	 * Pager index kept in step by onPageSelected and the next/prev runnables, so a rebuilt pager
	 * reopens on the same page.
	 */
	private int currentPage = 0;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		guid = extras.getString(IntentExtras.get("guid"));
		pollTakenKey = Strings.build("poll", "_", guid);
		shareClickListener = new OnShareClickListener(this, guid, "poll");
		// Uses the title field of the base activity as the share title.
		shareClickListener.setShareTitle(title);
		
		setContentView(R.layout.poll_detail);
		
		// style the background container
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		
		// set the custom background if exists
		super.initBackground();
		
		submitButton = (MoroButton)findViewById(R.id.submit_button);
		
		pollWrapper = (RelativeLayout) findViewById(R.id.poll_wrapper);
		
		if (hasBackgroundImage()) {
			pollWrapper.setBackgroundDrawable(ThemeManager.FACTORY.newSemiTransparentDrawable());
		}
		
		questionPager = (ViewPager) findViewById(R.id.poll_pager);
		resultList = (ExpandableListView) findViewById(android.R.id.list);
		buttonContainer = (RelativeLayout) findViewById(R.id.button_container);
		progress = (ProgressView) findViewById(R.id.progress_component_large);
		
		this.configActionBar();
		
		// false asks DataAccess.getData; only the reload after a successful submit passes true.
		this.getPoll(false);
	}
	
	
	/**
	 * isFresh picks getFreshData over getData, so the reload after submitting sees the server's
	 * updated results instead of data held from the first load.
	 */
	private void getPoll(final boolean isFresh) {
		progress.setVisibility(ProgressView.VISIBLE);
		serviceUrl = confMan.getPollsDetailUrl(guid);
		if(isFresh) {
			DataAccess.newInstance().getFreshData(serviceUrl, "PollsDetail", this);
		} else {
			DataAccess.newInstance().getData(serviceUrl, "PollsDetail", this);
		}
	}


	@Override
	protected String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl(R.string.K_POLLS_BG);
	}
	
	
	@Override
	public void onDataReady(final Object data) {
		// Only the fields are set here; all view work is posted through handler inside dataReady.
		PollsModel model = (PollsModel) data;
		poll = model.getFirst();
		questions = poll.getChildren(R.string.K_QUESTIONS);
		handler.post(dataReady);
	}
	
	
	@Override
	public void onDataError(final Exception e) {
		handler.post(error);
	}
	

	/**
	 * Overload without an exception, called from the submit thread when the server's result_code
	 * is not HTTP_OK.
	 */
	public void onDataError() {
		handler.post(error);
	}
	

	protected Runnable error = new Runnable() {
		public void run() {
			// Re-enables submit so the user can retry after a failed load or post.
			submitButton.setEnabled(true);
			progress.setVisibility(ProgressView.GONE);		
			MoroToast.makeText(com.zalralor.app_1588.R.string.error_try_again, Toast.LENGTH_SHORT);
		}
	};


	private final Runnable dataReady = new Runnable() {
		
		public void run() {			
			boolean showResults = false;
			
			pollTaken = prefMan.getBoolean(pollTakenKey, false);
			
			// Results are shown when K_PAST is exactly "1" or this device already submitted; any
			// other K_PAST value with no stored flag builds the pager.
			if ("1".equals(poll.getValue(R.string.K_PAST)) || pollTaken) {
				showResults = true;
			}
			if (showResults) {
				buildResultsView();
			} else {
				buildPollView();
			}
			// Sets the base-class flag only after one of the two views is built.
			initialized = true;
			progress.setVisibility(ProgressView.GONE);
		}

	};

	
	/**
	 * Builds one pager page per supported question. With three questions, next and previous are
	 * shown, previous starts disabled, and submit appears only when onPageSelected reaches the
	 * last page. With one question, submit is shown at once.
	 */
	private void buildPollView() {
		ArrayList<View> pagerItems = new ArrayList<View>();
		View v;
		
		resultList.setVisibility(ExpandableListView.GONE);
		questionPager.setVisibility(ViewPager.VISIBLE);
		buttonContainer.setVisibility(RelativeLayout.VISIBLE);
		
		RelativeLayout headerWrapper = (RelativeLayout) findViewById(R.id.header_wrapper);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(fill, wrap);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
		View headerView = getHeaderView();
		// getHeaderView returns null when there is nothing to show, so no header is added then.
		if(headerView != null) {
			headerWrapper.addView(headerView, layoutParams);	
		}
		ViewBuilder.button(submitButton, 
				   getString(R.string.submit_response).toUpperCase(),
				   submitAnswer);
		// Stays disabled until recordResult or a free-text change enables it.
		submitButton.setEnabled(false);
		
		// Instantiate the pager adapter.
        MoroPagerAdapter pagerAdapter = new MoroPagerAdapter();
        questionPager.setAdapter(pagerAdapter);
        questionPager.setOnPageChangeListener(this);
        
        // restore the previously shown page
        questionPager.setCurrentItem(currentPage);
        
        // show the prev/next buttons or, if just one question, the button at the
        // bottom of the screen
        if (questions.size() > 1) {
        	nextButton = (MoroButton) findViewById(R.id.next_btn);
        	ViewBuilder.button(nextButton, getString(R.string.next).toUpperCase(), nextQuestion);
        	nextButton.setVisibility(MoroButton.VISIBLE);
        	
        	prevButton = (MoroButton) findViewById(R.id.previous_btn);
        	ViewBuilder.button(prevButton, getString(R.string.previous).toUpperCase(), prevQuestion);
    		prevButton.setVisibility(MoroButton.VISIBLE);
    		
    		prevButton.setEnabled(false);
        } else {
        	submitButton.setVisibility(MoroButton.VISIBLE);
        }
        
		// Question types other than single, multiple and free get no page and are skipped.
		for (DataRow question : questions) {
			v = null;
			String questionType = question.getValue(R.string.K_TYPE);
			if ("single".equals(questionType) || "multiple".equals(questionType)) {
				v = buildOptionQuestion(question);			
			} else if ("free".equals(questionType)) {
				v = buildFreeQuestion(question);
			}
			if (v != null) {
    			pagerItems.add(v);
    		}
		}
		pagerAdapter.setItems(pagerItems);
	}
	

	private View buildOptionQuestion(final DataRow question) {
		ListView optionsList = new ListView(this);
		// The tag joins the questions key string and the question id with "_", giving each option
		// list a per-question tag.
		optionsList.setTag(Strings.build(getString(R.string.K_QUESTIONS), "_", question.getValue(R.string.K_ID)));
		optionsList.setScrollingCacheEnabled(false);
		
		PollsOptionsListAdapter optionsAdapter = new PollsOptionsListAdapter(this, question.getValue(R.string.K_TYPE));
		List<DataRow> answers = question.getChildren(R.string.K_ANSWERS);
		optionsAdapter.setListHasBackground(hasBackgroundImage());
		optionsAdapter.setItems(answers);
		
		return PollBuilder.optionListView(optionsList, optionsAdapter, buildQuestionLabel(question.getValue(R.string.K_BODY)));
	}
	
	
	/**
	 * Builds a label plus a text box. Each text change stores the whole current text under the
	 * question id and enables submit. Clearing the box stores "" rather than removing the entry.
	 */
	private View buildFreeQuestion(final DataRow question) {
		LinearLayout wrapper = new LinearLayout(this);
		wrapper.setOrientation(LinearLayout.VERTICAL);
		final int p10 = Utils.pix(10);
		final int p20 = Utils.pix(20);
		wrapper.setPadding(p20, p10, p20, p10);
		wrapper.addView(buildQuestionLabel(question.getValue(R.string.K_BODY)));
		final EditText questionInput = new EditText(this);
		questionInput.setHeight(Utils.pix(70));
		questionInput.setGravity(Gravity.TOP);
		questionInput.setFocusable(true);
		questionInput.requestFocus();
		questionInput.addTextChangedListener(new TextWatcherAdapter() {
			@Override
			public void afterTextChanged (final Editable s) {
				results.put(question.getValue(R.string.K_ID), questionInput.getText().toString());
				submitButton.setEnabled(true);
			}
		});
		wrapper.addView(questionInput);
		return wrapper;
	}
	
	
	/**
	 * Groups answer rows by question body in question order and leaves out free-text questions.
	 * Because the groups are keyed by body, two questions with the same body share one group, and
	 * the later one's answers replace the earlier one's.
	 */
	private void buildResultsView() {
		questionPager.setVisibility(ViewPager.GONE);
		buttonContainer.setVisibility(RelativeLayout.GONE);
		resultList.setVisibility(ExpandableListView.VISIBLE);
		
		LinkedHashMap<String, List<DataRow>> grouppedResults = 
			new LinkedHashMap<String, List<DataRow>>();
		
		PollsResultsListAdapter adapter = new PollsResultsListAdapter(this);
		adapter.setListHasBackground(hasBackgroundImage());
		
		String qType;
		for (DataRow question : questions) {
			qType = question.getValue(R.string.K_TYPE);
			if(!"free".equals(qType)) {
				List<DataRow> answers = question.getChildren(R.string.K_ANSWERS);
				grouppedResults.put(question.getValue(R.string.K_BODY), answers);
			}
		}
		adapter.setItems(grouppedResults);
		
		// check if the poll is over (cannot be answered again) but which has not been
		// answered yet by the current user.
		if ("1".equals(poll.getValue(R.string.K_PAST)) && (!pollTaken && confMan.isSharingFeatureEnabled())) {
			final int p = Utils.pix(8);
			RelativeLayout shareButtonWrapper = new RelativeLayout(this);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(fill, wrap);
			
			shareButtonWrapper.setPadding(p, p, p, p);
			shareButtonWrapper.addView(getShareButton(), layoutParams);			
			resultList.addFooterView(shareButtonWrapper);
			resultList.setFooterDividersEnabled(false);
		}
		
		// build view
		PollBuilder.resultListView(resultList, adapter, getHeaderView());

		// display the list with all lists expanded
		for (int i = 0; i < grouppedResults.size(); i++) {
			resultList.expandGroup(i);
		}
    }

	
	/**
	 * @return the header view of the poll, or null if it has no content
	 */
	private View getHeaderView() {
		
		// Both views get bottom padding and the wrapper gets top padding, all in pixels converted
		// from 10 by Utils.pix.
		final int p10 = Utils.pix(10);
		LinearLayout headerWrapper = new LinearLayout(this);
		headerWrapper.setOrientation(LinearLayout.VERTICAL);
		headerWrapper.setPadding(0, p10, 0, 0);
		
		TextView pollTitleView = new TextView(this);
		pollTitleView.setPadding(0, 0, 0, p10);
		TextView pollSubtext = new TextView(this);
		pollSubtext.setPadding(0, 0, 0, p10);
		
		// the poll has been taken already, show a nice thank you message
		if(pollTaken) {
			
			String shareMessage;
			// Picks the plural string only above 1. For example, 5 points uses
			// polling_thank_you_points, while 1 and 0 both use polling_thank_you_point. Both
			// strings are formatted with the completion and share point values.
			if (poll.getInt(R.string.K_COMPLETE_POINTS) > 1) {
				shareMessage = String.format(getString(R.string.polling_thank_you_points),
						poll.getValue(R.string.K_COMPLETE_POINTS),
						poll.getValue(R.string.K_SHARE_POINTS));
			} else {
				shareMessage = String.format(getString(R.string.polling_thank_you_point),
						poll.getValue(R.string.K_COMPLETE_POINTS),
						poll.getValue(R.string.K_SHARE_POINTS));
			}
			pollTitleView = ViewBuilder.titleText(pollTitleView, getString(R.string.thanks));
			pollSubtext = ViewBuilder.infoText(pollSubtext, shareMessage, false);
			headerWrapper.addView(pollTitleView);
			headerWrapper.addView(pollSubtext);
			headerWrapper.addView(getShareButton());
		
		// just present the poll title and description, if any. Leave it null(no visible header)
		// if none is provided.
		} else {
			String pollTitle = poll.getValue(R.string.K_TITLE);
			if (!Utils.isEmpty(pollTitle)) {
				pollTitleView = ViewBuilder.titleText(pollTitleView, pollTitle);
				headerWrapper.addView(pollTitleView);
			}
			String description = poll.getValue(R.string.K_DESCRIPTION);
			if (!Utils.isEmpty(description)) {
				pollSubtext = ViewBuilder.infoText(pollSubtext, description, false);
				headerWrapper.addView(pollSubtext);
			}
		}
		
		// An empty wrapper becomes null, so callers can skip the header. This happens, for
		// example, for an untaken poll with an empty title and description.
		if (headerWrapper.getChildCount() <= 0) {
			headerWrapper = null;
		}
		
		return headerWrapper;
	}
	
	
	/**
	 * Builds a new button on each call, because the header and the results footer each need their
	 * own view.
	 */
	private MoroButton getShareButton() {
		MoroButton shareButton = new MoroButton(this);
		ViewBuilder.button(shareButton, 
				   Strings.capitalize(getString(R.string.share)),
				   sharePoll);
		return shareButton;
	}
	
	/**
	 * Padding is 10 converted pixels on top, right and bottom, and 0 on the left.
	 */
	private TextView buildQuestionLabel(final String body) {
		TextView questionBody = new TextView(this);
		questionBody = ViewBuilder.titleText(questionBody, body);
		final int p = Utils.pix(10);
		questionBody.setPadding(0, p, p, p);
		return questionBody;
	}
	
	
	// 
	// ONPAGECHANGELISTENER IMPLEMENTATION
	//
	@Override
	public void onPageScrollStateChanged(final int state) {
		Log.i(TAG, "Poll question pager onPageScrollStateChanged()");
	}


	@Override
	public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
		Log.i(TAG, "Poll question pager onPageScrolled()");
	}

	
	@Override
	public void onPageSelected(final int position) {
		Log.i(TAG, "Poll question pager onPageSelected()");
		// Keeps currentPage in step with swipes, so the next/prev buttons move on from the page
		// actually shown.
		currentPage = position;
		
		// Prepare for the disappearing act
		if (currentPage == questions.size() - 1) {
			nextButton.setEnabled(false);
			nextButton.setVisibility(MoroButton.GONE);
			submitButton.setVisibility(MoroButton.VISIBLE);
		} else {
			nextButton.setVisibility(MoroButton.VISIBLE);
			submitButton.setVisibility(MoroButton.GONE);
			nextButton.setEnabled(true);
		}
		
		// The first page hides previous; any later page shows and enables it.
		if (currentPage == 0) {
			prevButton.setEnabled(false);
			prevButton.setVisibility(MoroButton.GONE);
		} else {
			prevButton.setEnabled(true);
			prevButton.setVisibility(MoroButton.VISIBLE);
		}
	}

	
	/**
	 * Only allow one radio button per question to be checked at a time
	 */
	@Override
	public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		// get the parent list containing all the answers from a particular question
		// and its parent containing each answer row.
		ViewGroup listRow = (ViewGroup) buttonView.getParent().getParent().getParent();
        ViewGroup listView = (ViewGroup)listRow.getParent();
        int count = listView.getChildCount();
        
        // For radio buttons, rows from index 1 onward lose their selected state before the checked
        // row is marked below.
        if (buttonView instanceof RadioButton) {
            for (int i = 1; i < count; i++) {
                ViewGroup childRow = (ViewGroup) listView.getChildAt(i);
                childRow.setSelected(false);
            }
        }
		
        if (isChecked) {
	 		// only one radio button at a time can be checked
	        if (buttonView instanceof RadioButton) {
	        	// Passes the button's tag, which recordResult treats as the answer DataRow.
	        	ViewHelper.clearCompoundButton(listView, buttonView.getTag());
	        }
	
	        listRow.setSelected(true);
	 		
	 	// only checkboxes allow unchecking
        } else if (buttonView instanceof CheckBox) {
        	listRow.setSelected(false);
        }
		        
		// Runs on every change, checked or unchecked, so results always match the buttons.
		recordResult(buttonView);
	}

	
	/**
	 * This just simulates the activation of the checkbox by having the row
	 * clicked. Of course that setting it checked will invoke the onCheckedChanged()
	 * event handled just above.
	 */
	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		
		// Acts only on ACTION_DOWN. Returning true consumes every event, so the row's own click
		// handling never runs.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Expects each row to contain a CompoundButton with the android.R.id.checkbox id.
			CompoundButton cb = (CompoundButton) v.findViewById(android.R.id.checkbox);
			
			// radio buttons cannot be unchecked, only the row selection is refreshed
			if (cb.isChecked()) {
				if (cb instanceof RadioButton) {
					v.setSelected(true);
				} else {
					cb.setChecked(false);
				}
			} else {
				cb.setChecked(true);
			}
		}
		return true;
	}

	/**
	 * For results {"2": ["a","c"]}, an answer with question id "2" and id "c" is chosen. For a
	 * single answer stored as "a", only the answer whose id equals "a" is chosen, and a null id
	 * never is.
	 */
	boolean isChosen(final DataRow answer) {
		Object chosen = results.get(answer.getValue(R.string.K_QUESTION_ID));
		String id = answer.getValue(R.string.K_ID);
		if (chosen instanceof List)
			return ((List<?>) chosen).contains(id);
		return id != null && id.equals(chosen);
	}
	
	/**
	 * Register the result on click.
	 * @param view - the view for which we store whatever data matters
	 */
	private void recordResult(final CompoundButton view) {
		// Any change, including an uncheck, enables submit.
		submitButton.setEnabled(true);
		DataRow answer = (DataRow) view.getTag();
		final String questionId = answer.getValue(R.string.K_QUESTION_ID);
		final String answerVal = answer.getValue(R.string.K_ID);
		
		// if this is set to true then the selection was just made
		// otherwise it was unselected
		if (view.isChecked()) {
			// since this is a multiple choice question the response value is now an
			// array. The previous array must be loaded and the current response
			// appended.
			if (view instanceof CheckBox) {
				// Checking "a" and then "b" on one question builds ["a","b"] in the same list
				// stored under its question id.
				ArrayList<String> responseArray;
				if (results.containsKey(questionId)) {
					responseArray = (ArrayList<String>) results.get(questionId);
				} else {
					responseArray = new ArrayList<String>();
				}
					responseArray.add(answerVal);
				
				results.put(questionId, responseArray);				
			} else {
				results.put(questionId, answerVal);
			}
		} else {
			// Unchecking "a" from ["a","b"] leaves ["b"] and returns. Unchecking the last box, or
			// any non-checkbox, removes the key so the question is not submitted.
			if (view instanceof CheckBox && results.containsKey(questionId)) {
				ArrayList<String> responseArray = (ArrayList<String>) results.get(questionId);
				responseArray.remove(answerVal);
				if (responseArray.size() > 0) {
					results.put(questionId, responseArray);
					return;
				}
			}
			results.remove(questionId);
		}
	}

	
	/**
	 * The following is an example of the JSON to be submitted:
	 *   [{"type":"single","id":"1","answer_id":"a"},
	 *   {"type":"multiple","id":"2","answers":[{"answer_id":"a"},{"answer_id":"b"},{"answer_id":"c"},{"answer_id":"d"}]},
	 *   {"type":"free","id":"3","response":"anything"}]
	 * @return the responses as a JSON string, or an empty string on error
	 */
	private String resultToJSON() {
		String s;
		try {
			JSONArray questionsJson = new JSONArray();			
			JSONObject questionJson;
			JSONArray answersList;
			JSONObject answerJson;
			// add the question and its answer/response
			// for each question in this poll
			for (DataRow question : questions) {
				// Walks the questions in poll order, so the JSON array follows that order and
				// skips questions without a results entry.
				String questionId = question.getValue(R.string.K_ID);
				String type = question.getValue(R.string.K_TYPE);
				Object response = results.get(questionId);
				// if an answer is present for this question being traversed we can
				// expose it to the server.
				if (response != null) {
					questionJson = new JSONObject();
					if ("free".equals(type)) {
						questionJson.put("response", response);
					} else if ("single".equals(type)) {
						questionJson.put("answer_id", response);
					} else if ("multiple".equals(type)) {
						// A multiple question whose result is not a list is sent as a single
						// answer_id instead.
						if (response instanceof ArrayList) {
							answersList = new JSONArray();
							for (String answer : (ArrayList<String>) response) {
								answerJson = new JSONObject();
								answerJson.put("answer_id", answer);
								answersList.put(answerJson);
							}
							questionJson.put("answers", answersList);
						} else {
							questionJson.put("answer_id", response);
						}
					}
					// type and id are added to every entry, whatever the question type.
					questionJson.put("type", type);
					questionJson.put("id", questionId);
					questionsJson.put(questionJson);
				}
			}
			
			s = questionsJson.toString();
		} catch (JSONException e) {
			Log.e(TAG, "", e);
			s = "";
		}
		return s;
	}	
	
	
	/**
	 * Send the accumulated results to the server. 
	 */
	private final Runnable submitAnswer = new Runnable() {
		@Override
		public void run() {
			// Submit is disabled first so the request cannot be started twice while it runs.
			setProgressBarIndeterminateVisibility(Boolean.TRUE);
			submitButton.setEnabled(false);
			// The network call runs on its own named thread; UI changes go back through handler or
			// the error runnable.
			ThreadFactory.newThread(new Runnable() {
				public void run() {
					String url = confMan.getPollsPostUrl(guid);
					HttpClient httpClient = HttpClient.get();
					ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
					String value = resultToJSON();
					
					params.add(new BasicNameValuePair("questions", value));
					
					try {
						// respond with JSON refresh view
						final String result = httpClient.postRequest(url, params);
						
						JSONObject json = new JSONObject(result);
						// Success is judged by the result_code field in the response body,
						// compared with 200, and not by the HTTP status.
						final int resultCode = json.getInt("result_code");
						
						if (HttpURLConnection.HTTP_OK == resultCode) {
							// Storing the flag before the reload lets dataReady see pollTaken and
							// build the results view.
							prefMan.setBoolean(pollTakenKey, true);
							// result code telling the caller that the poll was taken
							setResult(ResultCodes.POLL_SUBMITTED, getIntent());
							// Get the poll results
							handler.post(new Runnable() {
								@Override
								public void run() {
									getPoll(true);
								}
							});
						} else {
							onDataError();
						}
					} catch (Exception e) {
						Log.e(TAG, "", e);
						onDataError(e);
					}
				}
			}, Strings.build(TAG, "->", "submitAnswer")).start();
		}
	};
	
	
	private final Runnable nextQuestion = new Runnable() {
		@Override
		public void run() {
			// Does not move past the last question; the index grows before the pager animates to
			// it.
			if (currentPage < questions.size() - 1) {
				questionPager.setCurrentItem(++currentPage, true);
			}
		}
	};
	
	
	private final Runnable prevQuestion = new Runnable() {
		@Override
		public void run() {
			// onPageSelected disables and hides this button on page 0.
			questionPager.setCurrentItem(--currentPage, true);
		}
	};
	
	
	private final Runnable sharePoll = new Runnable() {
		@Override
		public void run() {
			shareClickListener.execute();
		}
	};
	
}
