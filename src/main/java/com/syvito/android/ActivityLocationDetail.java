package com.syvito.android;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvito.common.Location;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;

import java.io.IOException;

/**
 * The "About" page of the current tab's location: its title, image and HTML content, or its
 * content url. Audio links play in one static player, which ActivityLocationsList clears when
 * the user is back at the list. The static helpers build the page's in-page audio player for
 * locations with an "audio" url; ActivityFKDetail uses them too.
 */
public class ActivityLocationDetail extends AbstractProviderActivity
  {
  private static MediaPlayer mediaPlayer = null;
  private static String mediaPlaying = null;

  private WebView webview;

  public void onCreate(Bundle savedInstanceState)
    {
    DAB.createIfNeeded(this);
    DABLL.createIfNeeded(this);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.location_detail);
    App.instanceApp.setupBackgroundView(findViewById(R.id.page_location_detail));
    webview = (WebView) this.findViewById(R.id.webview);
    webview.setWebViewClient(new DetailWebViewClient());
    webview.getSettings().setJavaScriptEnabled(true);
    webview.setBackgroundColor(App.instanceApp.getBackgroundColor());
    AbstractTab tab = AbstractTab.getCurrentTab();
    if( tab == null )
      { LogHelper.error(true,this,"onCreate","this should never happen - almost certainly a programming error","tab=",tab); return; }
    Location location = tab.getLocation();
    if( location == null )
      { LogHelper.error(true,this,"onCreate","this should never happen - almost certainly a programming error","location=",location); return; }
    // The content url is shown when the tab asks for it, or when there is no content to show.
    String url = location.getContentURL();
    if( StringHelper.isNotEmpty(url) && (tab.showUrlAsContent() || StringHelper.isEmpty(location.getContent())) )
      { LogHelper.debug(true,this,"onCreate","url=",url); webview.loadUrl(url); }
    else
      { webview.loadDataWithBaseURL("file://"+DAB.instance.ORIGINAL_PATH+"/l/media/",makeContent(location),"text/html","utf-8",null); }
    }

  /**
   * The whole page: the location's image ("bimage"), title, audio player and content, in the
   * app's text colours. A null location gives an empty page.
   */
  public static String makeContent(Location location)
    {
    if( location == null ) return "";
    StringBuffer html = new StringBuffer();
    html.append("<html><head><style type='text/css'>\n");
    html.append("body { font-family: sans-serif; color: "+cssColor(App.instanceApp.getTextColor())+"; }\n");
    html.append("h1 { font-size: 16pt; color: "+cssColor(App.instanceApp.getTitleColor())+"; }\n");
    html.append("</style>\n");
    addPlayerCSS(location,html);
    addPlayerJS(location,html);
    html.append("</head><body>");
    String image = location.getString("bimage",null);
    if( image != null )
      { html.append("<img src='"+image+"' style='width: 100%' />"); }
    html.append("<h1>"+StringHelper.unnulled(location.getTitle())+"</h1>\n");
    addPlayerButton(location,html);
    html.append(StringHelper.unnulled(location.getContent()));
    addPlayerAudioElement(location,html);
    html.append("</body></html>");
    return html.toString();
    }

  private static String cssColor(int color)
    {
    return String.format("#%06X",0xFFFFFF & color);
    }

  private static String audioURL(Location location)
    {
    return StringHelper.nulled(location.getString("audio",null));
    }

  /**
   * Styles the play button; the audio element itself is hidden. Nothing without audio.
   */
  public static void addPlayerCSS(Location location, StringBuffer html)
    {
    if( audioURL(location) == null ) return;
    html.append("<style type='text/css'>\n");
    html.append("#id_play { display: block; margin: 8px 0; padding: 8px; border: 1px solid; text-align: center; text-decoration: none; color: inherit; }\n");
    html.append("#id_play.playing { font-weight: bold; }\n");
    html.append("audio { display: none; }\n");
    html.append("</style>\n");
    }

  /**
   * audio_js.playPause() plays or pauses the audio element and marks the button while it plays.
   * Nothing without audio.
   */
  public static void addPlayerJS(Location location, StringBuffer html)
    {
    if( audioURL(location) == null ) return;
    html.append("<script type='text/javascript'>\n");
    html.append("audio_js = {\n");
    html.append("  playState : function() {\n");
    html.append("    var a = document.getElementById('id_audio');\n");
    html.append("    document.getElementById('id_play').className = (a.paused || a.ended) ? '' : 'playing';\n");
    html.append("  },\n");
    html.append("  playPause : function() {\n");
    html.append("    var a = document.getElementById('id_audio');\n");
    html.append("    a.onended = audio_js.playState;\n");
    html.append("    if (a.paused) { a.play(); } else { a.pause(); }\n");
    html.append("    audio_js.playState();\n");
    html.append("  }\n");
    html.append("};\n");
    html.append("</script>\n");
    }

  /**
   * The play / pause button. Nothing without audio.
   */
  public static void addPlayerButton(Location location, StringBuffer html)
    {
    if( audioURL(location) == null ) return;
    html.append("<a href='javascript:audio_js.playPause()' id='id_play'>Play / Pause Audio</a>\n");
    }

  /**
   * The audio element the button plays. Nothing without audio.
   */
  public static void addPlayerAudioElement(Location location, StringBuffer html)
    {
    String url = audioURL(location);
    if( url == null ) return;
    html.append("<audio src='"+url+"' id='id_audio' preload='none'></audio>\n");
    }

  /**
   * Stops and drops the player of audio links, if any.
   */
  public static void clearMediaPlayer()
    {
    if( mediaPlayer != null )
      { mediaPlayer.release(); mediaPlayer = null; }
    mediaPlaying = null;
    }

  /**
   * A tap on the track that is playing pauses or resumes it; any other track replaces it.
   */
  private static void playAudio(String url)
    {
    if( mediaPlayer != null && url.equals(mediaPlaying) )
      {
      if( mediaPlayer.isPlaying() ) mediaPlayer.pause(); else mediaPlayer.start();
      return;
      }
    clearMediaPlayer();
    try
      {
      mediaPlayer = new MediaPlayer();
      mediaPlayer.setDataSource(DAB.context,Uri.parse(url));
      mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        { public void onPrepared(MediaPlayer player) { player.start(); } });
      mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        { public void onCompletion(MediaPlayer player) { clearMediaPlayer(); } });
      mediaPlaying = url;
      mediaPlayer.prepareAsync();
      }
    catch( IOException e )
      { LogHelper.error(true,null,"playAudio","url=",url,e); clearMediaPlayer(); }
    }

  // audio links play here, tel and mailto go to the dialer and mail, file links load in place,
  // other links open in ActivityExternalWeb
  private class DetailWebViewClient extends WebViewClient
    {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view,String url)
      {
      LogHelper.debug(true,this,"shouldOverrideUrlLoading","url=",url);
      if( url.endsWith("mp3") || url.endsWith("m4a") )
        { playAudio(url); return true; }
      if( DABWebViewHelper.handleTel(ActivityLocationDetail.this,view,url) )
        return true;
      if( DABWebViewHelper.handleMailto(ActivityLocationDetail.this,view,url) )
        return true;
      if( DABWebViewHelper.isFile(ActivityLocationDetail.this,view,url) )
        return false;
      ActivityExternalWeb.startActivityExternalWeb(ActivityLocationDetail.this,url);
      return true;
      }
    }

  }
