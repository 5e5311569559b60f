/*
 * Shows support contact details: an address line, a map embedded in a WebView, and rows that open
 * the site, Instagram, Telegram or the phone dialer. onCreate wires the views and starts the
 * presenter's asynchronous load. When setContactInfo arrives, it stores the data in the session,
 * copies it back into the supp_cont_* fields, and redraws the map and address. Until that callback
 * sets isSuppContLoaded, each contact row shows a toast instead of launching an intent. A failed
 * load shows an error dialog, and the rows stay in that waiting state.
 */
package com.veldaria.android.activity.contact;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldaria.android.R;
import com.veldaria.android.app.App;
import com.veldaria.android.app.Fnc;
import com.veldaria.android.app.MeyFont;
import com.veldaria.android.dialog.Error_Dialog;
import com.veldaria.android.unit.SupportContact;

public class Contact extends AppCompatActivity implements ContactInteractor.View {
    Context c;
    TextView title;
    ImageView img_back;
    WebView webview;
    TextView tv_addr;
    RelativeLayout rl_call , rl_telegram , rl_insta , rl_link , rl_addr;
    ProgressBar pb;

    /**
     * Contact values copied from the session by set_Shared_info_to_vars; they stay null until
     * setContactInfo has run.
     */
    String supp_cont_addr , supp_cont_link , supp_cont_insta , supp_cont_telegram , supp_cont_call , supp_cont_map , supp_cont_map_addr;

    /**
     * Map iframe size in pixels, computed from the display in onCreate and again in
     * setContactInfo.
     */
    int height , width;

    String user = "";

    /**
     * Starts false and is set true only in setContactInfo. Every row click checks it before
     * reading the supp_cont_* fields, which hold no data until then.
     */
    Boolean isSuppContLoaded = false;

    ContactPresenter presenter;

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_contact );
        c = this;
        user = App.session.getUser().getUserName();

        presenter = new ContactPresenter( Contact.this );

        title = findViewById( R.id.title );
        img_back = findViewById( R.id.img_back );
        webview = findViewById( R.id.wv );
        tv_addr = findViewById( R.id.tv_addr );
        rl_call = findViewById( R.id.rl_call );
        rl_telegram = findViewById( R.id.rl_telegram );
        rl_insta = findViewById( R.id.rl_insta);
        rl_link = findViewById( R.id.rl_link);
        rl_addr = findViewById( R.id.rl_addr );
        pb = findViewById( R.id.pb );

        MeyFont.set( c, title, "sans", 1 );
        MeyFont.set( c, tv_addr, "sans", 0 );

        // The request is asynchronous. The reply comes later through setContactInfo or
        // onLoadContactInfo_Failed, so the rest of onCreate runs before any contact data exists.
        presenter.LoadContactInfo( Fnc.getAppVersion( c ) );

        DisplayMetrics displaymetrics = new DisplayMetrics( );
        getWindowManager( ).getDefaultDisplay( ).getMetrics( displaymetrics );
        // Height is half the screen height minus two dp offsets converted to pixels, and width is
        // half the screen width. E.g. a 1080 by 1920 pixel display gives width 540 and height 960
        // less both converted offsets.
        height = ( displaymetrics.heightPixels / 2 - Fnc.dpToPx( c , 80 ) - Fnc.dpToPx( c , 26 ) );
        width = ( displaymetrics.widthPixels / 2 );

        webview.getSettings( ).setJavaScriptEnabled( true );
        // Builds a page holding only the map iframe at the computed size. setContactInfo replaces
        // this page with one carrying the server's map address.
        String html = "<body style=\"margin: 0; padding: 0\"><iframe src=\"" + supp_cont_map_addr + "\" width=\"" + width + "\" height=\"" + height + "\" frameborder=\"0\" style=\"border:0\"></iframe></body>";
        webview.loadData( html, "text/html", "utf-8" );
        final WebSettings webSettings = webview.getSettings( );
        webSettings.setJavaScriptCanOpenWindowsAutomatically( true );
        webSettings.setJavaScriptEnabled( true );
        webSettings.setBuiltInZoomControls( false );
        webview.setPadding( 0 , 0 , 0 , 0 );
        webSettings.setPluginState( WebSettings.PluginState.ON );
        // While any page loads, the progress bar is shown and the WebView hidden. They swap back
        // when loading finishes, for the first page and for the reload in setContactInfo alike.
        webview.setWebViewClient( new WebViewClient( ) {
            @Override
            public void onPageStarted( WebView view , String url , Bitmap favicon ) {
                pb.setVisibility( View.VISIBLE );
                webview.setVisibility( View.GONE );
            }

            @Override
            public void onPageFinished( WebView view , String url ) {
                pb.setVisibility( View.GONE );
                webview.setVisibility( View.VISIBLE );
            }
        } );

        img_back.setOnClickListener( new View.OnClickListener( ) {
            @Override
            public void onClick( View v ) {
                Contact.this.finish( );
            }
        } );

        // The address field holds no data yet at this point; setContactInfo sets the text again
        // once the reply arrives.
        tv_addr.setText( supp_cont_addr );
        rl_addr.setOnClickListener( new View.OnClickListener( ) {
            @Override
            public void onClick( View v ) {
                // Opens the stored map link with ACTION_VIEW once data is loaded; before that,
                // only the waiting toast appears. The link, Instagram and Telegram rows below
                // follow the same pattern.
                if ( isSuppContLoaded ) {
                    Intent intent = new Intent( Intent.ACTION_VIEW , android.net.Uri.parse( supp_cont_map ) );
                    startActivity( intent );
                } else {
                    Toast.makeText( c , "در حال دریافت اطلاعات" , Toast.LENGTH_SHORT ).show( );
                }
            }
        } );

        rl_link.setOnClickListener( new View.OnClickListener( ) {
            @Override
            public void onClick( View v ) {
                if ( isSuppContLoaded ) {
                    Intent intent = new Intent( Intent.ACTION_VIEW , android.net.Uri.parse( supp_cont_link ) );
                    startActivity( intent );
                } else {
                    Toast.makeText( c , "در حال دریافت اطلاعات" , Toast.LENGTH_SHORT ).show( );
                }
            }
        } );

        rl_insta.setOnClickListener( new View.OnClickListener( ) {
            @Override
            public void onClick( View v ) {
                if ( isSuppContLoaded ) {
                    Intent intent = new Intent( Intent.ACTION_VIEW , android.net.Uri.parse( supp_cont_insta ) );
                    startActivity( intent );
                } else {
                    Toast.makeText( c , "در حال دریافت اطلاعات" , Toast.LENGTH_SHORT ).show( );
                }
            }
        } );

        rl_telegram.setOnClickListener( new View.OnClickListener( ) {
            @Override
            public void onClick( View v ) {
                if ( isSuppContLoaded ) {
                    Intent intent = new Intent( Intent.ACTION_VIEW , android.net.Uri.parse( supp_cont_telegram ) );
                    startActivity( intent );
                } else {
                    Toast.makeText( c , "در حال دریافت اطلاعات" , Toast.LENGTH_SHORT ).show( );
                }
            }
        } );

        rl_call.setOnClickListener( new View.OnClickListener( ) {
            @Override
            public void onClick( View v ) {
                if ( isSuppContLoaded ) {
                    // ACTION_DIAL with a tel: Uri opens the dialer prefilled with the number and
                    // does not place the call itself.
                    Intent callIntent = new Intent( Intent.ACTION_DIAL , Uri.fromParts( "tel" , supp_cont_call , null ) );
                    startActivity( callIntent );
                } else {
                    Toast.makeText( c , "در حال دریافت اطلاعات" , Toast.LENGTH_SHORT ).show( );
                }
            }
        } );

    }

    @Override
    public void onLoadContactInfo_Failed() {
        // isSuppContLoaded stays false after a failure, so every contact row keeps showing the
        // waiting toast.
        Error_Dialog dialog = new Error_Dialog();
        dialog._show(c, "خطا", "خطا در دریافت اطلاعات\nلطفا بعدا مجددا تلاش نمائید.");
    }

    @Override
    public void setContactInfo( SupportContact supp_cont ) {
        isSuppContLoaded = true;
        App.session.set_SupportContact(
                Fnc.time(),
                supp_cont.getAddr(),
                supp_cont.getLink(),
                supp_cont.getInsta(),
                supp_cont.getTelegram(),
                supp_cont.getCall(),
                supp_cont.getMap(),
                supp_cont.getMap_addr(),
                supp_cont.getAppUpdate(),
                supp_cont.getLastVer()
        );
        set_Shared_info_to_vars( );

        // re-init "map" vars
        DisplayMetrics displaymetrics = new DisplayMetrics( );
        getWindowManager( ).getDefaultDisplay( ).getMetrics( displaymetrics );
        height = ( displaymetrics.heightPixels / 2 - Fnc.dpToPx( c , 80 ) - Fnc.dpToPx( c , 26 ) );
        width = ( displaymetrics.widthPixels / 2 );
        // Reloads the map page, now with supp_cont_map_addr holding the address from the reply.
        String html = "<body style=\"margin: 0; padding: 0\"><iframe src=\"" + supp_cont_map_addr + "\" width=\"" + width + "\" height=\"" + height + "\" frameborder=\"0\" style=\"border:0\"></iframe></body>";
        webview.loadData( html, "text/html", "utf-8" );
        tv_addr.setText( supp_cont_addr );
    }

    /**
     * Reads each of the seven contact values from the session's stored SupportContact, calling
     * get_SupportContact once per field. The fields therefore reflect whatever the session returns
     * at the moment of the call.
     */
    public void set_Shared_info_to_vars() {
        supp_cont_addr = App.session.get_SupportContact().getAddr();
        supp_cont_link = App.session.get_SupportContact().getLink();
        supp_cont_insta = App.session.get_SupportContact().getInsta();
        supp_cont_telegram = App.session.get_SupportContact().getTelegram();
        supp_cont_call = App.session.get_SupportContact().getCall();
        supp_cont_map = App.session.get_SupportContact().getMap();
        supp_cont_map_addr = App.session.get_SupportContact().getMap_addr();
    }
}
