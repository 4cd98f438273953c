/*
 * Shows refreshing ads inside a RelativeLayout. A timer Runnable on handler r periodically calls
 * h() to fetch an ad, listener v parses the response into t, and a(a_2) loads it into one of two h
 * slots while the other slot stays on screen. When the new slot reports ready, d() swaps the slot
 * indexes so the loaded view is shown and the old one is destroyed, and impression tracking
 * through n then starts. Window focus, screen-on broadcasts and attach/detach cancel or reschedule
 * the timer, and b() must be called with a client id set before any request is scheduled. a()
 * stops the instance by nulling the container and the slot array.
 */
package com.kakao.adfit.ads.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kakao.adfit.ads.e;
import com.kakao.adfit.ads.f;
import com.kakao.adfit.ads.h;
import com.kakao.adfit.common.b.d;
import com.kakao.adfit.common.b.i;
import com.kakao.adfit.common.b.m;
import com.kakao.adfit.common.b.n;
import com.kakao.adfit.common.c.o;
import com.kakao.adfit.common.c.r;
import com.kakao.adfit.common.c.t;
import com.kakao.adfit.common.d.c;
import com.kakao.adfit.common.d.g;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class b extends RelativeLayout {
    private static final String e_3 = b.class.getSimpleName();

    /**
     * Runs the refresh Runnable s. It is only created when i.a passes in the constructor, so every
     * scheduling path checks it for null.
     */
    private Handler r;
    /**
     * The most recently parsed ad, read by impression tracking, click tracking and
     * onAttachedToWindow.
     */
    private a_2 t;
    private com.kakao.adfit.ads.b g_3;
    /**
     * The current impression tracker built in e(); f() stops it and clears this field.
     */
    private n u;

    private String f_3 = null;
    private int h = 60;    // 새로고침 간격(초)
    /**
     * Ad width, and j below is the ad height, both in dp. They are 320x50 until setAdUnitSize
     * changes them, and j also sizes the container and the preview text.
     */
    private int i_3 = 200;
    private int j = 50;

    private RelativeLayout k = null;  // 광고 View 전용 layout

    /**
     * Two slots that alternate: one is shown at index b_3 while the next ad loads into the other
     * at index c. The array becomes null after a().
     */
    protected h[] a;
    protected int b_3 = 1;            // WebView 배열 index (활성화)
    protected int c = 0;         // WebView 배열 index (Ad 처리 중)

    private boolean l = false;       // 시작 여부
    private boolean m_2 = false;      // 요청전송 여부
    private boolean n_2 = true;         // 창 포커싱 여부
    private boolean o = false;        // 종료 여부
    private long p = 0L;           // 광고 로드 완료 시간
    /**
     * Starts at 0, so on the first start the first tick of s sees a very large elapsed time and
     * requests at once.
     */
    private long q = 0L;          // 광고 요청 전송 시간

    public b(Context context) {
        this(context, null, 0);
    }

    public b(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public b(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The attributes are read before the edit-mode check, so the interval and client id are
        // applied in the layout preview too.
        a(context, attrs);

        if (isInEditMode()) {
            // In edit mode no container or handler is created; onAttachedToWindow builds a
            // placeholder instead.
            return;
        }

        e.a(e_3, "initialize");

        //
        // View Container 초기 설정
        //
        setPadding(0, 0, 0, 0);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setBackgroundDrawable(null);

        this.k = new RelativeLayout(getContext());
        k.setVisibility(GONE);        // 기본 광고 안보임
        k.setGravity(Gravity.CENTER);
        k.setBackgroundColor(Color.TRANSPARENT);

        // Container height is j dp converted to px: with the default 50 dp at density 2.0 it is
        // 100 px.
        int cacheHeight = c(j);
        RelativeLayout.LayoutParams pl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, cacheHeight);
        pl.addRule(RelativeLayout.BELOW);
        this.addView(k, pl);

        //
        // 광고 화면 담당 WebView 배열 생성
        //
        this.a = new h[2];

        //
        // 필요한 권한 확인
        //
        boolean isImplAvaiable = i.a(getContext());
        // If i.a does not pass, r stays null, so refresh scheduling never runs and only the alert
        // is shown.
        if (isImplAvaiable) {
            r = new Handler();

            com.kakao.adfit.common.a.a_2.a().a(getContext(), "YOUR_API_KEY");
            com.kakao.adfit.common.a.a_2.a().c();

            e.b("Activated AdFit Ad");
        } else {
            String message = "Ensure that you add the INTERNET, ACCESS_NETWORK_STATE in your AndroidManifest.xml";

            e.c(message);

            AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
            dialog.setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("AdFit Android SDK")
                    .setMessage(message)
                    .setCancelable(false)
                    .show();
        }

    }

    /**
     * Reads requestInterval (default 60) and clientId from un-namespaced XML attributes. A null
     * context or attribute set leaves the field defaults unchanged.
     */
    private void a(Context context, AttributeSet attrs) {
        if (context == null || attrs == null) {
            return;
        }

        // gather interval
        int interval = attrs.getAttributeIntValue(null, "requestInterval", 60);
        setRequestInterval(interval);

        // gather client id
        String clientId = attrs.getAttributeValue(null, "clientId");
        // The client id is only stored when m.c accepts it.
        if (m.c(clientId)) {
            setClientId(clientId);
        }
    }

    /**
     * 광고 사이즈를 설정합니다.
     *
     * @param unitSize ex:320x50, 728x90
     */
    public void setAdUnitSize(String unitSize) {
        if (unitSize == null) {
            return;
        }

        // 넓이x높이 추출
        String[] sizes = unitSize.toLowerCase().split("x");
        try {
            if (sizes.length == 2 || (Integer.parseInt(sizes[0]) >= 0 && Integer.parseInt(sizes[1]) >= 0)) {
                i_3 = Integer.parseInt(sizes[0]);
                j = Integer.parseInt(sizes[1]);

                if (this.k != null) {
                    // A width of 320 dp stretches to the parent. Other widths are converted to px,
                    // so 728 dp at density 1.5 becomes 1092 px.
                    int adViewWidth = (i_3 == 320) ? RelativeLayout.LayoutParams.MATCH_PARENT : c(i_3);
                    int adViewHeight = c(this.j);
                    RelativeLayout.LayoutParams pl = new RelativeLayout.LayoutParams(adViewWidth, adViewHeight);
                    k.setLayoutParams(pl);
                }
            }
        } catch (Exception ex) {
            e.b("Try correct size string, please");
            return;
        }
    }

    /**
     * 클라이언트 아이디를 설정합니다.
     *
     * @param clientId 클라이언트 아이디
     */
    public void setClientId(String clientId) {
        e.a(e_3, "setClientId : " + clientId);
        this.f_3 = clientId;
    }

    /**
     * 광고 새로고침 간격(초)을 설정합니다.
     *
     * @param interval 새로고침 간격(초)
     */
    public void setRequestInterval(int interval) {
        // The value is stored as given, then adjusted below unless e.c() is true.
        this.h = interval;

//        간격의 범위를 30~120 사이로 조절
//        - 30초 미만: 30초로 변경
//        - 120초 초과: 120초로 변경
//        - 0 이하: 0으로 변경
        if (!e.c()) {

            // For example, 10 becomes 30, 200 becomes 120, and -5 first becomes 30 and then 0
            // through the next check. A value of 0 stops rescheduling in g() and s.
            if (interval < 30) {
                h = 30;
            } else if (interval > 120) {
                h = 120;
            }

            if (interval <= 0) {
                this.h = 0;
            }

            e.a(e_3, "setRequestInterval : " + this.h);
        }
    }

    /**
     * 지정한 index의 WebView를 반환합니다. WebView가 없을 경우 생성하여 반환합니다.
     */
    private h a(int index) {
        // Once a() has run, k is null, so no slot is handed out.
        if (k == null) {
            return null;
        }

        // WebView 생성
        if (a[index] == null) {
            e.a(e_3, "WEBVIEW #" + index + " 생성!!");
            a[index] = new h(getContext());
        }

        // WebView 초기화 및 보이지 않는 상태로 변경 (보일 때까지 홀드)
        a[index].a();
        a[index].setVisibility(GONE);

        return a[index];
    }

    /**
     * 지정한 index의 WebView를 제거합니다.
     */
    private void b(int index) {
        // Removing the view from k, destroying it and clearing the slot lets a(int) build a fresh
        // one next time.
        if (a == null || a[index] == null) {
            return;
        }

        e.a(e_3, "WEBVIEW #" + index + " 제거!!");

        k.removeView(a[index]);
        a[index].destroy();
        a[index] = null;
    }

    /**
     * Loads an ad into the loading slot c; the listeners connect that slot's events back to this
     * view.
     */
    private void a(final a_2 ad) {
        e.a(e_3, "광고 View 영역 갱신 (타입 : HTML)");

        // a(c) returns the slot reset and hidden, or null after a stop, in which case nothing
        // loads.
        final h webView = a(c);
        if (webView != null) {

            //
            // web view 리스너
            //
            webView.setOnReadyListener(new h.c() {
                @Override
                public void a() {
                    e.a(e_3, "!!!! onShowAdScreen !!!!");

                    // The new content is swapped in only once it is ready, so the old ad stays
                    // visible while the new one loads.
                    b.this.d();

                    if (g_3 != null) {
                        g_3.a();
                    }

                    // Impression 추적
                    if (ad != null && !ad.b) {
                        b.this.e();
                    }
                }
            });
            webView.setOnOpenListener(new h.d() {
                @Override
                public void a() {
                    e.a(e_3, "Ad Clicked: send async request. ");

                    if (g_3 != null) {
                        g_3.b();
                    }

                    // Sends the trackers registered for the "click" type.
                    b.this.a("click");
                }
            });
            webView.setOnErrorListener(new h.e() {
                @Override
                public void a() {
                    if (g_3 != null) {
                        g_3.a(com.kakao.adfit.ads.a_2.FAIL_TO_DRAW.a());
                    }
                }
            });

            // 광고 로드
            webView.c(ad.a);
        }
    }

    /**
     * 다음 광고를 보여준다.
     */
    private void d() {
        // When the container or slots are gone, as after a(), FAIL_TO_DRAW is reported instead.
        if (k != null && a != null) {
            if (k.getVisibility() != VISIBLE) {
                k.setVisibility(VISIBLE);
            }

            // 다음 스레드에서 동작
            Handler handler = new Handler();
            handler.post(new Runnable() {
                public void run() {
                    // a() may run before the posted Runnable executes, so the array is checked
                    // again here.
                    if (a == null) {
                        return;
                    }

                    // 활성 WebView view 숨김 (layout 에서도 제거)
                    h activeView = getActiveView();
                    if (activeView != null) {
                        // The outgoing slot at b_3 is reset, hidden and destroyed before the
                        // indexes change.
                        a[b_3].a();
                        a[b_3].setVisibility(INVISIBLE);

                        // WebView 제거
                        b.this.b(b_3);
                    }

                    // 활성 WebView view 변경
                    c = (c + 1) % 2;
                    b_3 = (b_3 + 1) % 2;

                    // layout 추가
                    if (a[b_3] != null) {
                        a[b_3].setVisibility(VISIBLE);
                        RelativeLayout.LayoutParams pl = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        k.addView(a[b_3], pl);
                    }
                }
            });
        } else {
            if (g_3 != null) {
                g_3.a(com.kakao.adfit.ads.a_2.FAIL_TO_DRAW.a());
            }
        }
    }

    /**
     * Starts impression tracking of t on container k, replacing any earlier tracker.
     */
    private void e() {
        // The previous tracker is stopped first, so at most one runs at a time.
        f();

        // Nothing is tracked unless m.c accepts the url t.d.
        if (m.c(t.d)) {
            n.c listener = new n.c() {
                @Override
                public void a(ArrayList<String> urls) {
                    // 이벤트 전송
                    if (urls != null) {
                        // Each url handed back is passed to f.a(getContext()).a. A match with t.d
                        // marks the ad as tracked, so ready and attach events do not restart
                        // tracking for it.
                        for (String url : urls) {
                            f.a(getContext()).a(url);
                            if (b.this.t.d.equals(url)) {
                                b.this.t.b = true;
                            }
                        }
                    }
                }

                @Override
                public void a() {
                    // The other callback only releases the tracker.
                    b.this.f();
                }
            };

            try {
                RelativeLayout adSpace = this.k;
                n.a_2 builder = null;

                // The tracker is only built when n.a accepts the container.
                if (n.a(adSpace)) {
                    builder = new n.a_2(adSpace, listener);
                    builder.a(t.d);
                    if (t.c != null) {
                        // Values from t.c are applied only when positive; otherwise the builder
                        // keeps its own.
                        if (t.c.a > 0) {
                            builder.a(t.c.a);
                        }
                        if (t.c.b > 0) {
                            builder.b(t.c.b);
                        }
                    }

                    this.u = builder.a();
                    u.a();
                }
            } catch (Exception ex) {
                // Any failure while building is handed to the shared a_2 instance instead of
                // propagating.
                com.kakao.adfit.common.a.a_2.a().a(ex);
            }
        }
    }

    /**
     * Stops and drops the tracker. It is called before a new tracker is built, from the tracker
     * callback, and on detach.
     */
    private void f() {
        if (u != null) {
            u.b();
            u = null;
        }
    }

    /**
     * 창 포커스 변경 시 광고 새로고침을 중지하거나 다시 예약합니다.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // n_2 is read by s and h(), so losing focus blocks new requests and would set the "b"
        // query parameter to B.
        n_2 = hasFocus;

        e.a(e_3, "onWindowFocusChanged : " + hasFocus);

        // Pending ticks are always cancelled. Only regaining focus schedules again, with the
        // remaining delay worked out by g().
        if (r != null) {
            r.removeCallbacks(s);
        }
        if (hasFocus) {
            g();
        }
    }

    /**
     * 화면 켜짐 이벤트 처리
     */
    BroadcastReceiver d_3 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Actions that m.b flags are ignored.
            if (m.b(action)) {
                return;
            }

            switch (action) {
                case Intent.ACTION_SCREEN_ON:
                    // The screen-on broadcast only reschedules while this view is shown.
                    if (b.this.isShown()) {
                        g();
                    }
                    break;
            }
        }
    };

    /**
     * 다음 광고 요청 예약
     */
    private void g() {
        // Requires a started instance (l), a positive interval and a handler. The delay is the
        // interval minus the time since the last request: with h=60 and 20 s elapsed, s is posted
        // after 40000 ms, and an overdue request runs at once.
        if (l && h > 0 && r != null) {
            r.removeCallbacks(s);
            long timeSinceLastRequest = System.currentTimeMillis() - q;
            long timeToNextRequest = h * 1000 - timeSinceLastRequest;
            if (timeToNextRequest <= 0) {
                timeToNextRequest = 0;
            }
            r.postDelayed(s, timeToNextRequest);
        }
    }

    /**
     * 광고요청 카운터
     */
    private Runnable s = new Runnable() {
        public void run() {
            if (r != null) {
                r.removeCallbacks(s);
            }

            if (o) {
                return;
            }

            long elapsed = System.currentTimeMillis() - q;
            // When h is 0, a 30 s threshold still gates requests, although no re-post happens
            // below.
            long refresh = (h > 0 ? h : 30) * 1000;

            e.a(e_3, "isOnRequest = " + m_2 + ", elapsed = " + elapsed + ", refresh = " + h);

            boolean screenOn = com.kakao.adfit.common.b.e.d(getContext());
            // A request needs no other request pending and either the refresh time elapsed or
            // e.c() true.
            if (!m_2 && (elapsed > refresh || e.c())) {
                boolean locked = com.kakao.adfit.common.b.e.e(getContext());
                if (getContext() instanceof Activity) {
                    WindowManager.LayoutParams params = ((Activity) getContext()).getWindow().getAttributes();

                    // 잠금 화면 위에 표시되는 창이면 잠금 상태로 보지 않음
                    if (params != null && (params.flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0) {
                        locked = false;
                    }
                }

                // The screen must be on, unlocked and the window focused. q is set before h(), so
                // the next delay counts from this send.
                if (screenOn && !locked && n_2) {
                    q = System.currentTimeMillis();

                    h();
                }
            }

            // Rescheduling stops when focus or the screen is lost or h is 0. A focus change, a
            // screen-on broadcast or an attach restarts it through g().
            if (n_2 && screenOn && h > 0) {
                if (r != null) {
                    r.postDelayed(s, h * 1000);
                }
            }
        }
    };

    /**
     * 인스턴스 중지 처리합니다.
     */
    public void a() {
        // o makes any queued tick of s return at once and is never reset in this class. h=0 keeps
        // g() and onAttachedToWindow from scheduling.
        o = true;
        h = 0;

        if (r != null) {
            r.removeCallbacks(s);
        }

        // Both slots are destroyed before k is cleared and nulled; after that, a(int) and d() see
        // no container.
        b(c);
        b(b_3);

        // 광고 View 제거
        if (k != null) {
            k.setVisibility(GONE);
            k.removeAllViews();
            k = null;
        }
        a = null;

        e.b("Terminated AdFit Ad");
    }

    //
    // Lifecycle's events
    //

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The receiver is registered on every attach and unregistered on every detach, so the two
        // must stay balanced.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        getContext().registerReceiver(d_3, filter);

        if (r != null) {
            r.removeCallbacks(s);
            // Refresh restarts only if b() was called and h is greater than 0.
            if (l && h > 0) {
                g();

                // 노출 추적이 끝나지 않았으면 다시 시작
                if (t != null && !t.b) {
                    e();
                }
            }
        } else {
            e.a(e_3, "onAttachedToWindow() mRequestHandler = null");
        }

        // [미리보기 디자인]
        if (this.isInEditMode()) {
            k = new RelativeLayout(getContext());
            k.setVisibility(VISIBLE);
            k.setGravity(Gravity.CENTER);
            k.setBackgroundColor(Color.argb(255, 0, 153, 204));

            TextView ad = new TextView(getContext());
            ad.setTextColor(Color.WHITE);
            ad.setTextSize(this.j / 2);
            ad.setText("AdFit Ad Area");
            ad.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            adParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            k.addView(ad, adParams);

            int adHeight = c(this.j);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, adHeight);
            params.addRule(RelativeLayout.BELOW);
            addView(k, params);

            setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        e.a(e_3, "onDetachedFromWindow()");

        // Pairs with the registration in onAttachedToWindow.
        getContext().unregisterReceiver(d_3);

        f();

        if (r != null) {
            e.a("Ad has been detached from window. Stop ad refresh.");
            r.removeCallbacks(s);
        }

        super.onDetachedFromWindow();
    }

    /**
     * Returns the slot at b_3, which may be null before the first swap or after that slot was
     * removed.
     */
    protected h getActiveView() {
        return a != null ? a[b_3] : null;
    }

    /**
     * Multiplies dp by the display density and truncates: 50 dp at density 1.5 gives 75 px, and at
     * 2.625 gives 131 px.
     */
    private int c(int dp) {
        Resources resources = getContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        int px = (int) (metrics.density * dp);
        return px;
    }

    /**
     * 광고 이벤트 리스너를 설정합니다.
     */
    public void setAdListener(com.kakao.adfit.ads.b l) {
        e.a(e_3, "set ad listener");
        this.g_3 = l;
    }

    /**
     * 광고 요청을 시작합니다.
     */
    public void b() {
        // While m.b flags f_3, only UNKNOWN_CLIENT_ID is logged and nothing starts. Otherwise l is
        // set and s is posted with no delay; on the first start q is 0, so that tick requests at
        // once.
        if (m.b(f_3)) {
            e.c(com.kakao.adfit.ads.a_2.UNKNOWN_CLIENT_ID.toString());
        } else {
            l = true;
            if (r != null) {
                r.postDelayed(s, 0L);
            }
        }
    }

    /**
     * Request Ad Information to AdFit Server
     */
    private void h() {
        // Set before the request is built; cleared again by the response, the error callback or
        // an exception below.
        m_2 = true;

        // The request url is e.b() plus every pair from com.kakao.adfit.ads.g.a and the "b" flag:
        // F when focused and shown, B otherwise.
        Uri.Builder builder = Uri.parse(e.b()).buildUpon();
        Map<String, String> queryParams = null;
        try {
            queryParams = com.kakao.adfit.ads.g.a(getContext(), f_3);
        } catch (Exception ex) {
            // A com.kakao.adfit.ads.d failure is reported to the listener with its own code, and
            // no request is sent.
            if (ex instanceof com.kakao.adfit.ads.d) {
                m_2 = false;

                // Request is not transmitted
                if (g_3 != null) {
                    com.kakao.adfit.ads.d exception = (com.kakao.adfit.ads.d) ex;
                    g_3.a(exception.a().a());
                }
                return;
            } else {
                // Any other failure is reported, and the flag is cleared so a later tick can retry.
                com.kakao.adfit.common.a.a_2.a().a(ex);
                m_2 = false;
                return;
            }
        }

        Iterator<Map.Entry<String, String>> entries = queryParams.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, String> entry = entries.next();
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }

        // add for background check
        boolean focused = n_2 && isShown();
        builder.appendQueryParameter("b", focused ? "F" : "B");

        String requestUrl = builder.toString();
        // v handles the body and w handles the failure. Both clear m_2 so a later tick can request
        // again.
        com.kakao.adfit.common.c.a.h request = new com.kakao.adfit.common.c.a.h(requestUrl, v, w);
        request.a(new com.kakao.adfit.common.c.e(2500, 0, 1.0F));
        f.a(getContext()).a(request);
    }

    // 광고 응답 처리
    private o.b<String> v = new o.b<String>() {
        @Override
        public void a(String response) {
            e.a(e_3, "Ad Loaded");
            m_2 = false;
            try {
                JSONObject adObject = new JSONObject(response);

                com.kakao.adfit.common.d.b parser = new com.kakao.adfit.common.d.b(a_2.class);
                parser.a(adObject);

                // 응답 상태 오류
                g adStatus = parser.a;
                if (adStatus != null && adStatus.a != 200) {
                    d.a(getContext(), adStatus.b);
                }

                // 광고가 없는 경우
                com.kakao.adfit.common.d.d adResponse = parser.b;
                // An empty or missing ad list reports NO_AD and leaves the previous ad on screen.
                if (adResponse == null || adResponse.a == null || adResponse.a.size() == 0) {
                    e.b(com.kakao.adfit.ads.a_2.NO_AD.toString());
                    if (g_3 != null) {
                        g_3.a(com.kakao.adfit.ads.a_2.NO_AD.a());
                    }
                    return;
                }

                b.this.t = (a_2) parser.b.a.get(0);
                // The response may carry a unit size, which resizes the container.
                if (parser.b.b != null) {
                    b.this.setAdUnitSize(parser.b.b.a);
                }
            } catch (Exception ex) {
                if (g_3 != null) {
                    g_3.a(com.kakao.adfit.ads.a_2.INVALID_AD.a());
                }
                e.b(com.kakao.adfit.ads.a_2.INVALID_AD.toString());
                return;
            }

            // a(t) runs outside the try, so its failures are not reported as INVALID_AD.
            b.this.a(b.this.t); // View 구성
            p = System.currentTimeMillis();
        }
    };

    private o.a_2 w = new o.a_2() {
        @Override
        public void a(t error) {
            e.a(e_3, "Ad Failed");
            // Every failure reports HTTP_FAILED. For an r error whose a is set, status 400 or 403
            // also logs a hint.
            m_2 = false;

            if (g_3 != null) {
                g_3.a(com.kakao.adfit.ads.a_2.HTTP_FAILED.a());
            }

            if (error instanceof r) {
                r httpError = (r) error;
                if (httpError.a != null) {
                    switch (httpError.a.a) {
                        case 400:
                            e.b("Check your client ID, please.");
                            break;
                        case 403:
                            e.b("Check your package name and client ID, please.");
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    };

    /**
     * Sends b of each tracker in t.e whose a equals clickType, skipping those that m.c rejects. In
     * this class the only type passed in is "click".
     */
    private void a(String clickType) {
        if (t != null && t.e != null) {
            for (c tracker : t.e) {
                if (tracker.a.equals(clickType) && m.c(tracker.b)) {
                    f.a(getContext()).a(tracker.b);
                }
            }
        }
    }

}
