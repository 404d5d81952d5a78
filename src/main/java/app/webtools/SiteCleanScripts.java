/*
 * Maps a web host name to a JavaScript snippet that tidies pages on that host. Most snippets fire
 * a synthetic click on an expand or read-more control and remove banners, open-in-app prompts,
 * recommendation lists or comment blocks. Some also schedule a second pass after 200 ms for
 * elements that appear only after the first run. Each value is a javascript: URL wrapping an
 * immediately invoked function, and each key is a bare host name with no scheme or path.
 */
package app.webtools;

import java.util.HashMap;
import java.util.Map;

public class SiteCleanScripts {

   /**
    * Double-brace initialization creates an anonymous HashMap subclass whose instance initializer
    * fills the table once, when the class loads; the field is public, static and not final, so any
    * code can replace or change the table.
    */
   public static Map<String, String> siteScripts = new HashMap<String, String>() {{
        // Click pattern used throughout: createEvent('HTMLEvents') with initEvent('click', true,
        // true) builds a click that bubbles and can be cancelled, and dispatchEvent delivers it,
        // so listeners on ancestor elements fire too. Nothing is guarded here, so if the element
        // is absent, l is undefined and the dispatch throws. l and e are assigned without var, so
        // outside strict mode they become page globals.
        put("news.caijingmobile.com", "javascript:(function(){l=document.getElementsByClassName('picmore')[0];e=document.createEvent('HTMLEvents');e.initEvent('click',true,true);l.dispatchEvent(e);})()");
        // getElementById returns null rather than undefined when the id is absent, so the dispatch
        // throws in that case.
        put("m.sohu.com", "javascript:(function(){l=document.getElementById('artLookAll');e=document.createEvent('HTMLEvents');e.initEvent('click',true,true);l.dispatchEvent(e);})()");
        // Several space-separated class names match only elements that carry all of them, in any
        // order.
        put("m.huxiu.com", "javascript:(function(){l=document.getElementsByClassName('icon2 icon2-bottom-arrow js-article-all-content js-hmt-detection')[0];e=document.createEvent('HTMLEvents');e.initEvent('click',true,true);l.dispatchEvent(e);})()");
        // Index 1 targets the second matching element and skips the first.
        put("36kr.com", "javascript:(function(){l=document.getElementsByClassName('open')[1];e=document.createEvent('HTMLEvents');e.initEvent('click',true,true);l.dispatchEvent(e);})()");
        put("m.jiemian.com", "javascript:(function(){l=document.getElementsByClassName('show-all')[0];e=document.createEvent('HTMLEvents');e.initEvent('click',true,true);l.dispatchEvent(e);})()");
        put("media.weibo.cn", "javascript:(function(){l=document.getElementsByClassName('m-font m-font-arrow-down')[0];e=document.createEvent('HTMLEvents');e.initEvent('click',true,true);l.dispatchEvent(e);})()");
        // Each step has its own try/catch, so a missing element skips only that step and the rest
        // still run. After the removals, a 200 ms timer clicks the first child node of the first
        // ModalButtonGroup, if one exists by then.
        put("www.zhihu.com", "javascript:(function(){try {l=document.getElementsByClassName('Zi Zi--ArrowDown ContentItem-arrowIcon')[0];e=document.createEvent('HTMLEvents');e.initEvent('click',true,true);l.dispatchEvent(e);}catch(error) {}try {l=document.getElementsByClassName('ModalWrap-itemBtn')[1];e=document.createEvent('HTMLEvents');e.initEvent('click',true,true);l.dispatchEvent(e);}catch(error) {}try {document.getElementsByClassName('Sticky MobileAppHeader')[0].remove();}catch(error) {}try {document.getElementsByClassName('OpenInAppButton')[0].remove();}catch(error) {}try {document.getElementsByClassName('Button Button--primary Button--blue')[0].remove();}catch(error) {}try {document.getElementsByClassName('MBannerAd')[0].remove();}catch(error) {}try {document.getElementsByClassName('Card HotQuestions')[0].remove();}catch(error) {}try {document.getElementsByClassName('Card RelatedReadings')[0].remove();}catch(error) {}try {document.getElementsByClassName('ModalExp-content')[0].remove();}catch(error) {}try {document.getElementsByClassName('ModalWrap')[0].remove();}catch(error) {}var timeoutflag = null;\n" +
                "timeoutflag=setTimeout(function(){\n" +
                "\tl = document.getElementsByClassName('ModalButtonGroup');\n" +
                "\tif (l.length > 0) {\n" +
                "\t\tl[0].childNodes[0].click();\n" +
                "\t\tclearTimeout(timeoutflag);\n" +
                "\t}\t\n" +
                "}, 200);})()");
        // The open-in-app button is removed twice: once immediately, and again after 200 ms to
        // catch one that is shown after load.
        put("zhuanlan.zhihu.com", "javascript:(function(){try {document.getElementsByClassName('Sticky MobileAppHeader')[0].remove();}catch(error) {}try {document.getElementsByClassName('OpenInAppButton is-shown')[0].remove();}catch(error) {}try {document.getElementsByClassName('Post-Sub')[0].remove();}catch(error) {}try {document.getElementsByClassName('Button Button--primary Button--blue')[0].remove();}catch(error) {}var timeoutflag = null;\n" +
                "timeoutflag=setTimeout(function(){\n" +
                "\tl = document.getElementsByClassName('OpenInAppButton is-shown');\n" +
                "\tif (l.length > 0) {\n" +
                "\t\tl[0].remove();\n" +
                "\t}\t\n" +
                "}, 200);})()");
        // The 'post-content-bde-img-na-guide' removal is the one step outside a try, so on a page
        // without that element the snippet stops there and the later steps never run.
        // querySelectorAll returns a static list, so removing the class attribute while iterating
        // does not skip elements. The arrow function needs ES2015 support in the page engine.
        put("tieba.baidu.com", "javascript:(function(){try {document.getElementsByClassName('top-guide-wrap')[0].remove();document.getElementsByClassName('top-ad-bg')[0].remove();}catch(error) {}document.getElementsByClassName('post-content-bde-img-na-guide')[0].remove();try {document.getElementsByClassName('bottom-guide-wrap')[0].remove();}catch(error) {}try {document.getElementsByClassName('open-tb-bar')[0].remove();}catch(error) {}try {document.getElementsByClassName('open-app')[0].remove();}catch(error) {}try {document.getElementsByClassName('footer')[0].remove();}catch(error) {};try {document.querySelectorAll('.BDE-image-wrap').forEach(e => e.removeAttribute('class'));}catch(error) {}})()");
        // The opening click is unguarded, so it must succeed for the guarded removals and the
        // timer to run; the timer clicks the first 'btn js-btn' element and then removes the mask
        // box.
        put("c.m.163.com", "javascript:(function(){l=document.getElementsByClassName('more-article js-more-article')[0];e=document.createEvent('HTMLEvents');e.initEvent('click',true,true);l.dispatchEvent(e);try {document.getElementsByClassName('g-top-slider')[0].remove();}catch(error) {}try {document.getElementsByClassName('g-hot-search')[0].remove();}catch(error) {}try {document.getElementsByClassName('g-relative-new')[0].remove();}catch(error) {}try {document.getElementsByClassName('widget-slider-article')[0].remove();}catch(error) {}try {document.getElementsByClassName('redpacket-wrap')[0].remove();}catch(error) {}try {document.getElementsByClassName('m-photo js-open-newsapp')[0].remove();}catch(error) {}var timeoutflag = null;\n" +
                "timeoutflag=setTimeout(function(){\n" +
                "\tl = document.getElementsByClassName('btn js-btn');\n" +
                "\tif (l.length > 0) {\n" +
                "\t\tl[0].click();\n" +
                "\t\tdocument.getElementsByClassName('isshow-mask-lock-box')[0].remove();" +
                "\t\tclearTimeout(timeoutflag);\n" +
                "\t}\n" +
                "},200);})()");
        // Same unguarded by-id click as m.sohu.com: a missing 'clickForMore' element makes the
        // snippet throw.
        put("m.thepaper.cn", "javascript:(function(){l=document.getElementById('clickForMore');e=document.createEvent('HTMLEvents');e.initEvent('click',true,true);l.dispatchEvent(e);})()");
        put("ishare.ifeng.com", "javascript:(function(){l=document.getElementsByClassName('shadowBar-M3y0Kqcy')[0];e=document.createEvent('HTMLEvents');e.initEvent('click',true,true);l.dispatchEvent(e);})()");
        put("view.inews.qq.com", "javascript:(function(){l=document.getElementsByClassName('_3Giqh8fpa4WyMeC_aVTMs_ _1ABwc9anR_Ty6OIFKJhTrZ')[0];e=document.createEvent('HTMLEvents');e.initEvent('click',true,true);l.dispatchEvent(e);})()");
        put("m.autohome.com.cn", "javascript:(function(){l=document.getElementsByClassName('load-all')[0];e=document.createEvent('HTMLEvents');e.initEvent('click',true,true);l.dispatchEvent(e);})()");
        put("wap.peopleapp.com", "javascript:(function(){l=document.getElementsByClassName('read-more-zhankai')[0];e=document.createEvent('HTMLEvents');e.initEvent('click',true,true);l.dispatchEvent(e);})()");
        // The comment box removal is guarded, but the click and the 'recommend_list' removal are
        // not, so either one missing ends the snippet before the delayed click on 'app-bt-cance'.
        put("blog.csdn.net", "javascript:(function(){l=document.getElementsByClassName('read_more_article')[0];e=document.createEvent('HTMLEvents');e.initEvent('click',true,true);l.dispatchEvent(e);try {document.getElementsByClassName('view_comment_box')[0].remove();}catch(error) {}document.getElementsByClassName('recommend_list')[0].remove();var timeoutflag = null;\n" +
                "timeoutflag=setTimeout(function(){\n" +
                "\tl = document.getElementsByClassName('app-bt-cance');\n" +
                "\tif (l.length > 0) {\n" +
                "\t\tl[0].click();\n" +
                "\t\tdocument.getElementsByClassName('isshow-mask-lock-box')[0].remove();" +
                "\t\tclearTimeout(timeoutflag);\n" +
                "\t}\n" +
                "},200);})()");
        // Only the delayed step exists; nothing runs until 200 ms after the snippet starts.
        put("leetcode-cn.com", "javascript:(function(){var timeoutflag = null;\n" +
                "timeoutflag=setTimeout(function(){\n" +
                "\tl = document.getElementsByClassName('css-1kam4sh-Wrapper');\n" +
                "\tif (l.length > 0) {\n" +
                "\t\tl[0].remove();\n" +
                "\t\tclearTimeout(timeoutflag);\n" +
                "\t}\n" +
                "},200);})()");
        // A single unguarded removal, so a page without the element only raises an error in the
        // page.
        put("mp.weixin.qq.com", "javascript:(function(){document.getElementsByClassName('rich_media_area_extra_inner')[0].remove();})()");
        put("www.coolapk.com", "javascript:(function(){try {document.getElementsByClassName('right-part')[0].remove();}catch(error) {}try {document.getElementsByClassName('footer-button')[0].remove();}catch(error) {}try {document.getElementsByClassName('feed-hot-reply')[0].remove();}catch(error) {}})()");
        put("m.weibo.cn", "javascript:(function(){try {document.getElementsByClassName('comment-content')[0].remove();}catch(error) {}try {document.getElementsByClassName('lite-page-editor')[0].remove();}catch(error) {}})()");
        // Identical to the m.toutiaocdn.com entry; both must be edited together to keep the two
        // hosts behaving the same.
        put("m.toutiao.com", "javascript:(function(){try {l=document.getElementsByClassName('unflod-field__mask')[0];e=document.createEvent('HTMLEvents');e.initEvent('click',true,true);l.dispatchEvent(e);}catch(error) {}try {document.getElementsByClassName('top-banner-container')[0].remove();}catch(error) {}try {document.getElementsByClassName('recommendation-container')[0].remove();}catch(error) {}try {document.getElementsByClassName('bottom-banner-container')[0].remove();}catch(error) {}})()");
        put("m.toutiaocdn.com", "javascript:(function(){try {l=document.getElementsByClassName('unflod-field__mask')[0];e=document.createEvent('HTMLEvents');e.initEvent('click',true,true);l.dispatchEvent(e);}catch(error) {}try {document.getElementsByClassName('top-banner-container')[0].remove();}catch(error) {}try {document.getElementsByClassName('recommendation-container')[0].remove();}catch(error) {}try {document.getElementsByClassName('bottom-banner-container')[0].remove();}catch(error) {}})()");
        // The last step removes the third matching card when there are at least three, otherwise
        // the second when there are exactly two; with one card or none it removes nothing.
        put("weibointl.api.weibo.cn", "javascript:(function(){try {document.getElementsByClassName('opt')[0].remove();}catch(error) {}try {document.getElementsByClassName('footer_suspension')[0].remove();}catch(error) {}try {document.getElementsByClassName('comment-top')[0].remove();}catch(error) {}try {document.getElementsByClassName('m-btn-block')[0].remove();}catch(error) {}try {document.getElementsByClassName('m-auto-list')[0].remove();}catch(error) {}try {document.getElementsByClassName('m-tit1 m-box-mar')[0].remove();}catch(error) {}try {document.getElementsByClassName('m-list2')[0].remove();}catch(error) {}try {l=document.getElementsByClassName('card m-panel card9 weibo-member');if (l.length > 2) {l[2].remove();} else if (l.length > 1) {l[1].remove();}}catch(error) {}})()");
        // Array.from copies the live HTMLCollection first; the live collection shrinks as each
        // element is removed, so iterating it in place would skip items. The delayed click on
        // 'cancel' sits inside a try as well.
        put("m.douban.com", "javascript:(function(){try {l=document.getElementsByClassName('openapp block-btn')[0];e=document.createEvent('HTMLEvents');e.initEvent('click',true,true);l.dispatchEvent(e);}catch(error) {}try {document.getElementsByClassName('TalionNav')[0].remove();}catch(error) {}try {document.getElementsByClassName('note-comments')[0].remove();}catch(error) {}try {document.getElementById('taboola-mobile---below-article-thumbnails').remove();}catch(error) {}try {document.getElementsByClassName('trc_rbox_container')[0].remove();}catch(error) {}try {document.getElementsByClassName('user-notes')[0].remove();}catch(error) {}try {document.getElementsByClassName('related-more')[0].remove();}catch(error) {}try {document.getElementsByClassName('tohomepage')[0].remove();}catch(error) {}try {document.getElementsByClassName('download-app')[0].remove();}catch(error) {}try {var l = document.getElementsByClassName('trc_rbox_container');if (l.length > 0) {Array.from(l).forEach(function(item){item.remove();})}}catch(error) {}try {var timeoutflag = null;\n" +
                "timeoutflag=setTimeout(function(){\n" +
                "\tl = document.getElementsByClassName('cancel');\n" +
                "\tif (l.length > 0) {\n" +
                "\t\tl[0].click();\n" +
                "\t\tclearTimeout(timeoutflag);\n" +
                "\t}\t\n" +
                "}, 200);}catch(error) {}})()");
        // Every step, including the read-more click, is guarded, so any missing element is skipped
        // without stopping the rest.
        put("www.bilibili.com", "javascript:(function(){try {l=document.getElementsByClassName('read-more')[0];e=document.createEvent('HTMLEvents');e.initEvent('click',true,true);l.dispatchEvent(e);}catch(error) {}try {document.getElementsByClassName('info-bar has-info')[0].remove();}catch(error) {}try {document.getElementsByClassName('new-iteration-list unselectable')[0].remove();}catch(error) {}try {document.getElementsByClassName('h5-download-bar clearfix')[0].remove();}catch(error) {}})()");
        // Same snippet as the lanzous.com entry; each host needs its own key because keys are
        // whole host strings.
        put("estar.lanzous.com", "javascript:(function(){try {document.getElementsByClassName('appad')[0].remove();}catch(error) {}})()");
        put("lanzous.com", "javascript:(function(){try {document.getElementsByClassName('appad')[0].remove();}catch(error) {}})()");
    }};
}
