package com.kakao.adfit.ads.a;

/**
 * One ad entry; the view keeps the first entry of a parsed response as its current ad.
 */
public class a_2 extends com.kakao.adfit.common.d.a_2 {

    public String a;    // 웹뷰에 로드할 광고 내용
    public boolean b;   // 노출 추적 완료 여부

}
