/*
 * Shows one feed article from the current tab in a WebView, and swaps a loading placeholder for
 * the full item once it arrives. onCreate resolves the TabCCFeed and its item, binds the views,
 * sets up the WebView and starts a FeedItem.FeedTask on the item's content URL.
 * feedTaskFeedUpdated stores the first returned item in contentFeedItem and re-renders. _updateUI
 * picks the body from the login state and the app flavour, then builds HTML either with
 * makeContent or with FakeDjolt on data/content.html.djolt. The translate, get, expandVariable and
 * isTrue helpers resolve "{{ dotted.key }}" placeholders against the JSONObject that morphMap
 * builds from the render context.
 */
package com.syvito.clients;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.ActivityExternalWeb;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.FeedItem;
import com.syvito.android.R;
import com.syvito.common.AbstractDAB;
import com.syvito.common.ItemJSON;
import com.syvito.common.PostHelper;
import com.syvito.helper.FakeDjolt;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;
import com.ernieyu.feedparser.Item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsonx.JSONArray;
import org.jsonx.JSONException;
import org.jsonx.JSONObject;

/**
 * Shows one CC feed article in a web view. It first renders the tab's item with a "Loading...."
 * placeholder, then re-renders once the full item from its content URL arrives through
 * feedTaskFeedUpdated, or at once from the tab's item when it has no content URL.
 */
public class ActivityCCArticle extends AbstractProviderActivity implements FeedItem.FeedTaskInterface {
    
    /*
     * Article layout:
     *
     *   navigation bar (title)
     *   web view (title, authors, images/captions, content)
     *   action bar (login, share)
     */
    
    private CCFeedItem originalFeedItem;
    /**
     * Stays null until feedTaskFeedUpdated delivers an item, or until originalFeedItem
     * is used because it has no content URL. Once it is set,
     * _loadFullArticleFromContentURL does nothing and _updateUI renders it instead of
     * originalFeedItem.
     */
    private CCFeedItem contentFeedItem;
    
    /**
     * Set in onCreate from AbstractTab.getCurrentTab(); when the current tab is not a TabCCFeed,
     * onCreate returns before any layout is set.
     */
    TabCCFeed tab;

    /*
     * UI elements - bound by UIHelper.bindViews() after the layout is set
     */

    public View uiNavView;
    public ImageButton uiOpenCloseButton;
    public TextView uiNavTitle;
    /*
     * webView is to display a HTML Web view
     */
    public WebView uiWebView;
    /**
     * Hidden by _updateUI when CCLoginProvider reports a login, and made visible again otherwise.
     */
    public Button uiActionLoginButton;
    public View uiActionBarView;
    public Button uiActionShareButton;
    /**
     * Passed to App.instanceApp.setupBackgroundView in _configureUI.
     */
    public View uiView;
    
    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
	
	DAB.createIfNeeded(this);

	/* be sure to bind up DABLL - before inflate'ing layouts */
	DABLL.createIfNeeded(this);
	
        super.onCreate(savedInstanceState);

        // Runs before AbstractTab.getCurrentTab below, which reads the tab this activity is
        // running for.
        AbstractTab.commonActivityIntentSetup(this, getIntent());
        
        /* 
         * what tab are we running for?
         */
        try {
            AbstractTab atab = AbstractTab.getCurrentTab();
            // A tab of another type makes this cast throw ClassCastException, caught below; a null
            // tab casts without error and is caught by the null check instead.
            tab = (TabCCFeed) atab;
            if(tab==null) {
        	LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", atab);
        	// Returning here leaves the activity with no layout and no bound views; onResume still
        	// calls _updateUI, which finds both items null, logs and stops.
        	return;
            }
        } catch (ClassCastException cce) {
            /* 
             * the current tab is not a TabCCFeed
             */
            LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", cce);
            return;
        }

        // Must be non-null before _loadFullArticleFromContentURL, which reads its content URL
        // without checking for null.
        originalFeedItem = tab.getFeedItem();
        if(originalFeedItem==null) {
            LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "this.originalFeedItem=", originalFeedItem);
            return;
        }

	// Inflated only after the tab and item checks pass, so the early returns above never show an
	// empty article screen.
	setContentView(R.layout.cc_activity_article);

	/* 
	 * bindViews MUST happen first so that the other calls below can
	 *    more easily automate research of the layout views
	 */
	UIHelper.bindViews(this);

	UIHelper.hookupButtons(this);
	UIHelper.hookupImageButtons(this);
	UIHelper.hookupListViews(this);

	// _configureUI reads uiWebView and so must follow bindViews; the fetch starts next, and its
	// items come back through feedTaskFeedUpdated.
	_configureUI();
	_loadFullArticleFromContentURL();
	
        // Restores the saved view state only after the views are bound, so it has targets to write
        // into.
        UIBundleHelper.restoreActivityStateFromBundle(this, savedInstanceState);
        PostHelper.onCreate(this);
    }


    /*
     * (non-Javadoc)
     * @see com.syvito.android.AbstractActivity#onPause()
     */
    @Override
    protected void onPause() {
	
	LogHelper.debug(true, this, "onPause", "called");
	super.onPause();
    }

    /*
     * (non-Javadoc)
     * @see com.syvito.android.AbstractActivity#onResume()
     */
    @Override
    protected void onResume() {
	
	LogHelper.debug(true, this, "onResume", "called");
	// Runs on every resume, so coming back from ActivityCCLogin re-renders with the new login
	// state and updates the login button.
	_updateUI();
	super.onResume();
    }

    /*
     * (non-Javadoc)
     * @see com.syvito.android.AbstractActivity#onDestroy()
     */
    @Override
    protected void onDestroy() {

	LogHelper.debug(true, this, "onDestroy", "called");
	System.gc();
	super.onDestroy();
        // Pairs with PostHelper.onCreate in onCreate.
        PostHelper.onDestroy(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the state that onCreate restores through
        // UIBundleHelper.restoreActivityStateFromBundle.
        UIBundleHelper.saveActivityStateToBundle(this, outState);
    }
    
    /**
     * Shares the full item if it has arrived, otherwise the tab's item, as plain text through an
     * ACTION_SEND chooser.
     */
    protected void _generalShare() {

	CCFeedItem i = this.contentFeedItem;
	
	if(i==null)
	    i = this.originalFeedItem;

	if(i==null) {
            UIHelper.showMinorIssueToast(this, "neither this.contentFeedItem nor this.originalFeedItem");
            return;
	}
	
	String title = StringHelper.unnulled(i.getTitle());
	
        String messageURL = "";

	String link = i.getURL();
	if(StringHelper.isNotEmpty(link)) {
	    messageURL = "I read '"+title+"': "+link;
	} else {
	    messageURL = "I read '"+title+"'";
	}

        /*
         * Send an intent to Android..
         */
        Intent i2 = new Intent(Intent.ACTION_SEND);
        i2.setType("text/plain");
        i2.putExtra(Intent.EXTRA_SUBJECT, title);
        i2.putExtra(Intent.EXTRA_TEXT, messageURL);
        // createChooser shows the app picker every time, even when a default handler for
        // text/plain is set.
        startActivity(Intent.createChooser(i2, "Share this story"));
    }
    
    /*
     * really just build the interface
     */
    protected void _configureUI() {

	// A null here means nothing was bound to uiWebView; nothing is configured, and _updateUI stops
	// at its own null check later.
	if(uiWebView == null) {
	    LogHelper.error(true, this, "_configureUI", "unexpected uiWebView=null");
	    return;
	}

	App.instanceApp.setupBackgroundView(uiView);
        // DetailWebViewClient sends page navigations to ActivityExternalWeb instead of loading
        // them in this WebView.
        uiWebView.setWebViewClient(new DetailWebViewClient());
        uiWebView.setBackgroundColor(Color.WHITE);
        uiWebView.getSettings().setBuiltInZoomControls(true);

    }

    /*
     * get full content from this.originalFeedItem.getContentURL()
     */
    private void _loadFullArticleFromContentURL() {

	if(this.contentFeedItem != null)
	    return;

	// onCreate calls this only after confirming that originalFeedItem is non-null.
	String contentURL = this.originalFeedItem.getContentURL();
	// With no content URL, the tab's item is used as the full item so its content is shown
	// instead of the "Loading...." placeholder.
	if(StringHelper.isEmpty(contentURL)) {
	    LogHelper.error(true, this, "ActivityCCArticle.startFeed", "contentURL is NULL - finished");
	    // No render is started here; onResume runs after onCreate, calls _updateUI and finds
	    // contentFeedItem already set.
	    this.contentFeedItem = this.originalFeedItem;
	    return;
	}
	
	// Receives this activity, which implements FeedItem.FeedTaskInterface; feedTaskNewFeedItem and
	// feedTaskFeedUpdated are its callbacks.
	FeedItem.FeedTask task = new FeedItem.FeedTask(this);

        task.execute(contentURL);
    }
    
    
    /**
     * Picks the body by state, in this order. No full item yet means a placeholder. Logged in,
     * or no login required, means the full content. A keys app shows the summary plus a notice.
     * Any other app shows a four-paragraph preview plus a notice for its destination.
     */
    private void _updateUI() {

	// Title, authors and images come from the full item once it is present, otherwise from the
	// tab's item; only the body text depends on the branches below.
	CCFeedItem i = this.contentFeedItem;
	
	if(i==null)
	    i = this.originalFeedItem;

	// Both are null only when onCreate returned before loading the tab's item.
	if(i==null) {
            LogHelper.error(true, this, "updateHTML", "neither this.contentFeedItem nor this.originalFeedItem");
	    return;
	}

	if(this.uiWebView == null) {
            LogHelper.error(true, this, "updateHTML", "this.uiWebView == null");
	    return;
	}

	if(this.uiNavTitle!=null) {
	    this.uiNavTitle.setText(i.getTitle());
	}
	
	/* 
	 * turn off login button if already logged in
	 */

	if(CCLoginProvider.instance().isLoggedIn()) {
	    this.uiActionLoginButton.setVisibility(View.GONE);
	} else {
	    this.uiActionLoginButton.setVisibility(View.VISIBLE);
	}
	
        // When this path is null nothing is rendered, even for the keys app, which does not use
        // the file; control falls through to the error log at the end.
        String fileName = AbstractDAB.instance.getPath("data", "content.html.djolt");
        if(fileName==null) {
            LogHelper.error(true, this, "renderLocationContent", "no data/content.html.djolt");
        } else {
            // d is the render context: "item" holds the article fields and "preferences" the font
            // settings, under the names the template expressions look up, such as item.title.
            Map<String,Object> d = new HashMap<String,Object>();            
            Map<String,Object> item = new HashMap<String,Object>();
            
            // True exactly when no full item has arrived yet.
            if(this.contentFeedItem == null) {
        	item.put("content", "<p>Loading....</p>");
            } else if (CCLoginProvider.instance().isLoggedIn()) {
		item.put("content", i.getContent());
            } else if (!this.contentFeedItem.isLoginRequired()) {
		item.put("content", i.getContent());
	    } else if (App.instanceApp.isKeys()) {

		// Keys app, login required and not logged in: the summary stands in for the body and is
		// followed by the notice.
		String item_content = StringHelper.unnulled(i.getSummary());

		item_content += "<p><b style='color: red'>For the complete article, please pick up a copy of Key West Citizen. Current home delivery and electronic edition subscribers may log in to access this article at no charge.</b></p>";
	    
		item.put("content",item_content);
			
            } else {
		// The notice depends on ccDestination(); an unknown destination logs and appends an empty
		// red paragraph. The preview regex below keeps everything up to the fourth closing </p>,
		// so six paragraphs become four; content with fewer than four </p> does not match and is
		// kept whole.
		String fakeLogin = null;
		switch(App.instanceApp.ccDestination()) {
		case CCReflector:
		    fakeLogin = "For the complete article, please pick up a copy of The Daily Reflector. Current home delivery and electronic edition subscribers may log in to access this article at no charge.";
		    break;
		case CCTelegram:
		    fakeLogin = "For the complete article, please pick up a copy of The Rocky Mount Telegram. Current home delivery and electronic edition subscribers may log in to access this article at no charge.";
		    break;
		case CCAdvance:
		    fakeLogin = "For the complete article, please pick up a copy of The Daily Advance. Current home delivery and electronic edition subscribers may log in to access this article at no charge.";
		    break;
		case CCKeyNews:
		    fakeLogin = "For the complete article, please pick up a copy of Key West Citizen. Current home delivery and electronic edition subscribers may log in to access this article at no charge.";
		    break;
		default:
		    LogHelper.error(true, this, "unknown CCDestination?");
		    fakeLogin = "";
		    break;
		}

		/* preview: first four paragraphs only */
		item.put("content",
		    StringHelper.unnulled(i.getContent()).replaceAll("(?s)^(.*?</p>.*?</p>.*?</p>.*?</p>).*$", "$1") + "<p><b style='color: red'>"+fakeLogin+"</b></p>");
            }

            // Set in every branch, so the template gets a title, authors and images even while the
            // body is the placeholder.
            item.put("title", i.getTitle());
            item.put("authors", i.getAuthors());
            item.put("images", i.getImages());

            d.put("item", item);
            
        	
            // Fixed black text at scale 100 here, whereas ActivityCCBreaking takes its color from
            // the app's text color.
            Map<String,Object> prefs = new HashMap<String,Object>();
		prefs.put("fontColor", "black");
            prefs.put("fontScale", "100");
            d.put("preferences", prefs);
	    
            String output = null;
            // The keys app uses the template built into makeContent; the other apps render the
            // file through FakeDjolt.
            if(App.instanceApp.isKeys()) {
                output = makeContent(d);
            } else {
        	FakeDjolt djolt = new FakeDjolt();
            	output = djolt.renderFile(fileName, d);
            }
            if(output!=null) {
                System.err.println("--- BODY ---");
                System.err.println(output);
                System.err.println("--- END ---");
                // The final copy lets the Runnable capture the HTML; runOnUiThread runs it at once
                // on the UI thread or posts it there otherwise, so the WebView is only touched on
                // the UI thread.
                final String x = output;
                Runnable runnable= new Runnable() {
                    @Override
                    public void run() {
                	// Relative image and media paths in the HTML resolve under ORIGINAL_PATH +
                	// "/l/media/".
                	String baseURL= "file://"+AbstractDAB.ORIGINAL_PATH+"/l/media/";
                	uiWebView.loadDataWithBaseURL(baseURL, x, "text/html", "utf-8", null);
                    }
                };
                this.runOnUiThread(runnable);
		return;
            }
        }
        
        // Reached only when the template path is null or rendering returned null.
        LogHelper.error(true, this, "updateHTML", "not expecting to get here!");        
    }

    /* (non-Javadoc)
     * @see com.syvito.android.FeedItem.FeedTaskInterface#feedTaskNewFeedItem(com.ernieyu.feedparser.Item)
     */
    @Override
    public FeedItem feedTaskNewFeedItem(Item item) {
	// Wraps a parsed feed Item in a CCFeedItem; feedTaskFeedUpdated casts what it receives to
	// CCFeedItem.
	return new CCFeedItem(item);
    }
    /* (non-Javadoc)
     * @see com.syvito.android.FeedItem.FeedTaskInterface#feedTaskFeedUpdated(java.util.ArrayList)
     */
    @Override
    public void feedTaskFeedUpdated(ArrayList<FeedItem> feedItems) {
	
	/*
	 * only the first item is used
	 */
	for(FeedItem i : feedItems) {
	    // An empty list never enters the loop and leaves contentFeedItem null, so the
	    // "Loading...." placeholder stays.
	    this.contentFeedItem = (CCFeedItem)i;
	    _updateUI();
	    return;
	}
    }
    /*
     * button callbacks
     */
    /*
     * Login
     */
    /* [auto]
     * action button callback - launch ActivityCCLogin
     */
    public void uiActionLoginButton_onClick(Button button) {
        
	LogHelper.debug(true, this, "uiActionLoginButton_onClick");
        
        Intent i = new Intent();
        i.setClass(this, ActivityCCLogin.class);
        startActivity(i);
    }

    /*
     * Share
     */
    /* [auto]
     * action button callback - implements a (basic) single story share
     */
    public void uiActionShareButton_onClick(Button button) {
        
	LogHelper.debug(true, this, "uiActionShareButton_onClick");
	_generalShare();
    }

    public void onPostCCBreakingUpdated(Intent i) {
	CCBreakingProvider.instance().showBreakingNews(this);
    }

    /**
     * Recursively converts the nested HashMap context into a JSONObject for the lookup helpers.
     * Only String, nested Map and JSONArray values are copied; any other value, including null, is
     * dropped, and isTrue and expandVariable then treat it as absent.
     */
    private JSONObject morphMap(Map<String,Object> map) {
        
        JSONObject d = new JSONObject();
        Iterator<Map.Entry<String,Object>> i = map.entrySet().iterator();
        while(i.hasNext()) {
            Map.Entry<String,Object> e = i.next();
            String key = e.getKey();
            Object value = e.getValue();
            LogHelper.debug(true, this, "key=",key,"value=",value);
            if(value instanceof String) {
                try {
                    d.put(key, (String)value);
                } catch (JSONException jsone) {
                    LogHelper.error(true, this, "unexpected exception (ignoring)", jsone);
                }
            } else if (value instanceof Map) {
                Map<String,Object> tmp = (Map<String,Object>) value;
                try {
                    JSONObject t = morphMap(tmp);
                    d.put(key, t);
                } catch (JSONException jsone) {
                    LogHelper.error(true, this, "unexpected exception (ignoring)", jsone);
                }
            } else if (value instanceof JSONArray) {
                try {
                    d.put(key, (JSONArray)value);
                } catch (JSONException jsone) {
                    LogHelper.error(true, this, "unexpected exception (ignoring)", jsone);
                }
            }
        }
        return d;
    }
    
    /**
     * Builds the article page in code: the title, an authors block if non-empty, a right-floated
     * image column with optional captions, then the content. All placeholders are resolved against
     * the JSON copy of d.
     */
    private String makeContent(Map<String,Object> d) {
	
	StringBuffer html = new StringBuffer();	
	html.append("<html><head>\n"+
		"<meta name='viewport' content='user-scalable=1, width=320'>\n" +
		"<style type='text/css'>\n" +
		"p, * { font-family: sans-serif; 12pt; color: black; }\n" +
		"h1 { font-size: 200%; }\n" +
		"p, * { font-size: 100% };\n" +
		".authors { margin-bottom: 15px; font-weight: bold; }\n" +
		".item_image { float: right; padding-left: 5px; margin-top: 20px; max-width: 50%; }\n" +
		".item_image_pair { margin-bottom: 15px }\n" +
		".item_image img { max-width: 100%; }\n" +
		".caption { margin-top: 5px; font-style: italic; font-size: 10pt }\n" +
		"</style>\n" +
		"</head><body id='id_body'>\n");
	
	// Every lookup below reads this JSON copy, not the HashMap d.
	JSONObject dd = morphMap(d);
	
	LogHelper.debug(true, this, "d=", dd);
	
	/*
	 * Title
	 */
	html.append(translate(dd, "<h1>{{ item.title }}</h1>\n"));

	/* 
	 * Authors 
	 */
	if(isTrue(dd, "item.authors")) {
	    html.append("<div class='authors'>\n");
	    // No filter is given, so expandVariable passes the authors through StringHelper.u2h.
	    html.append(translate(dd, "{{ item.authors }}\n"));
	    html.append("</div>\n");
	}
	
	/*
	 * Images
	 */
	if(isTrue(dd, "item.images")) {
	    
	    html.append("<div class='item_image'>\n");
	    
	    // Returns only the entries that are JSON objects; other entries, or a non-array value, are
	    // skipped.
	    ArrayList<JSONObject> images = arrayOfObject(dd, "item.images");
	    Iterator<JSONObject> image_iterator = images.iterator();
	    while(image_iterator.hasNext()) {
	        
	        JSONObject image = image_iterator.next();
	        
	        // Stores the current image under the top-level key "image" so that "{{ image.icon }}"
	        // resolves; each pass overwrites it, and the last one stays in dd.
	        put(dd, "image", image);
	        
	        html.append("        <div class='item_image_pair'>\n");
	        html.append(translate(dd, "            <img src='{{ image.icon }}' />\n"));
	        // The caption div is added only when isTrue finds a non-empty caption.
	        if(isTrue(dd, "image.caption")) {
	            html.append(translate(dd, "            <div class='caption'>{{ image.caption }}</div>\n"));
	        }
	        html.append("        </div>\n");
	    }
	    
	    
	    html.append("</div>\n");
	}
	
	/*
	 * Content
	 */	    
	html.append(translate(dd, "{{ item.content|safe }}\n"));
	
	// The content above uses "|safe", which expandVariable takes as a no-escape flag, so the
	// article HTML goes in raw; this div clears the floated image column.
	html.append("<div style='clear: both'></div>\n");
	
	html.append("</body></html>\n");
	
	return html.toString();
    }

    private class DetailWebViewClient extends WebViewClient {
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    ActivityExternalWeb.startActivityExternalWeb(ActivityCCArticle.this, url);
	    // Returning true stops the WebView from loading the URL itself; ActivityExternalWeb has
	    // been started with it instead.
	    return true;
	}
    }

    /**
     * Needs exactly one space inside each brace pair; the lazy group keeps "{{ x }} and {{ y }}"
     * as two matches, and DOTALL lets an expression span lines.
     */
    private static Pattern pattern = Pattern.compile("\\{\\{ (.*?) \\}\\}", Pattern.MULTILINE | Pattern.DOTALL);
    
    /**
     * Copies the literal text between matches and puts expandVariable's result in place of each
     * placeholder. Example: "<h1>{{ item.title }}</h1>" with no title gives "<h1></h1>".
     */
    String translate(JSONObject d, String s) {
        
        StringBuffer sb = new StringBuffer();
        
        Matcher matcher = pattern.matcher(s);
        int offset = 0;
        while(matcher.find()) {
            
            sb.append(s.substring(offset, matcher.start()));
            offset = matcher.end();
            
            String expr = StringHelper.strip(matcher.group(1));
            
            String exp = expandVariable(d, expr);
            if(StringHelper.isNotEmpty(exp)) {
                sb.append(exp);
            }
        }
        
        // With no match offset stays 0, so the whole string is copied unchanged.
        if(offset < s.length()) {
            sb.append(s.substring(offset));
        }
        
        return sb.toString();
    }

    /**
     * Resolves a key in two steps: ItemJSON.navigateTo gives the object to read, and
     * ItemJSON.tailKey gives the name read from it. A missing object and a JSONException both
     * return null, so callers treat a missing key and a null value alike.
     */
    Object get(JSONObject d, String key) {
        if(d==null) {
            return null;
        }
        JSONObject o = ItemJSON.navigateTo(d, key);
        String realKey = ItemJSON.tailKey(key);
        if(o==null) {
            return null;
        }

        try {
            return o.get(realKey);
        } catch (JSONException je) {
            return null;
        }
    }
    
    String expandVariable(JSONObject d, String key) {

        String rv = "";
        
        /* any "|filter" suffix means: insert the raw value without HTML escaping */
        int bar = key.indexOf('|');
        boolean noHTML = false;
        // bar>0 means a "|" at position 0 is not a filter. Example: "item.content|safe" becomes
        // key "item.content" inserted raw, while "item.title" is escaped through u2h.
        if(bar>0) {
            key = key.replaceAll("\\|.*$", "");
            noHTML = true;
        }

        Object t = get(d, key);
        // Only String and Number values are rendered; objects, arrays and booleans give an empty
        // string.
        if(t!=null) {
            if(t instanceof String) {
                rv = t.toString();
            } else if (t instanceof Number) {
                rv = t.toString();
            }
        }

        if(noHTML) {
            return rv;
        } else {
            return StringHelper.u2h(rv);
        }
    }

    /**
     * Truthiness: null, an empty string, false, a zero number, and an empty object or array are
     * false; any other type is false as well. A non-empty string such as "0" is true.
     */
    boolean isTrue(JSONObject d, String key) {
        
        Object t = get(d, key);
        if(t==null) {
            return false;
        } else if(t instanceof String) {
            return StringHelper.isNotEmpty(t.toString());
        } else if (t instanceof Boolean) {
            return ((Boolean)t).booleanValue();
        } else if (t instanceof Integer) {
            int i = ((Integer)t).intValue();
            return i==0?false:true;
        } else if (t instanceof Number) {
            float f = ((Number)t).floatValue();
            return f==0?false:true;
        } else if (t instanceof JSONObject) {
            return ((JSONObject)t).length()==0?false:true;
        } else if (t instanceof JSONArray) {
            return ((JSONArray)t).length()==0?false:true;
        }
        
        return false;
    }
    
    /**
     * Always returns a list, which is empty when the key is missing or not an array.
     */
    ArrayList<JSONObject> arrayOfObject(JSONObject d, String key) {
        
        ArrayList<JSONObject> rv = new ArrayList<JSONObject>();
        
        Object t = get(d, key);
        if(t instanceof JSONArray) {
            JSONArray a = (JSONArray)t;
            JSONObject o;
            for(int i=0; i < a.length(); i++) {
                try {
                    o = a.getJSONObject(i);
                    rv.add(o);
                } catch (JSONException jsoe) {
                }
            }
        }
        
        return rv;
    }
    
    /* 
     * non-null "put" - don't add null values
     */
    void put(JSONObject json, String key, JSONObject value) {
        if(json==null) {
            LogHelper.debug(true, this, "put", "unexpected null", "d=", json);
            return;
        }
        if(key==null) {
            LogHelper.debug(true, this, "put", "unexpected null", "key=", key);
            return;
        }
        if(value==null) {
            LogHelper.debug(true, this, "put", "unexpected null", "child=", value);
            return;
        }
        try {
            json.put(key, value);
        } catch (JSONException je) {
            LogHelper.error(true, this, "unexpected exception (ignoring)", je);
        }
    }

    /**
     * Same null guards as the JSONObject overload, for array values.
     */
    void put(JSONObject json, String key, JSONArray value) {
        if(json==null) {
            LogHelper.debug(true, this, "put", "unexpected null", "d=", json);
            return;
        }
        if(key==null) {
            LogHelper.debug(true, this, "put", "unexpected null", "key=", key);
            return;
        }
        if(value==null) {
            LogHelper.debug(true, this, "put", "unexpected null", "child=", value);
            return;
        }
        try {
            json.put(key, value);
        } catch (JSONException je) {
            LogHelper.error(true, this, "unexpected exception (ignoring)", je);
        }
    }
    
    /**
     * Any exception from remove is logged and otherwise ignored.
     */
    void remove(JSONObject d, String key) {
        if(d==null) {
            LogHelper.debug(true, this, "put", "unexpected null", "d=", d);
            return;
        }
        if(key==null) {
            LogHelper.debug(true, this, "put", "unexpected null", "key=", key);
            return;
        }
        try {
            d.remove(key);
        } catch (Exception e) {
            LogHelper.error(true, this, "unexpected exception (ignoring)", e);
        }
    }

}
