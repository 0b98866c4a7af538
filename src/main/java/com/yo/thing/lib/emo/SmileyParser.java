/*
 * Converts chat text between a display form of emoticons, such as "/微笑", and a wire form, which is
 * an HTML img tag, and renders the display form as inline images. The constructor fills infosList
 * with one page of SmileyInfo entries. From that list it then builds two alternation regexes and
 * three lookup maps, and every public method reads only those derived fields. addPushMsg turns
 * incoming wire text into display text, addSendMsg does the reverse, and the addSmileySpans
 * variants lay image spans over each display token. One eagerly created instance is shared through
 * getInstance, and no method changes its fields after construction.
 */
package com.yo.thing.lib.emo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.widget.EditText;

import com.yo.thing.R;
import com.yo.thing.utils.UiTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmileyParser {
	public static final int RESOURCE_TYPE_DRAWABLE_RES_ID = 0x00010001;
	public static final int RESOURCE_TYPE_EMOTION_PACKAGE = 0x00010002;
	/**
	 * Created when the class is initialised, so the whole emoticon table and its regexes are built
	 * on first use of the class, not on first call to getInstance.
	 */
	private static SmileyParser sInstance = new SmileyParser();
	
	/**
	 * Matches any smileyText (display form); used by the span methods and by addSendMsg.
	 */
	private Pattern mPattern = null;
	/**
	 * Matches any pushText (wire form); used only by addPushMsg.
	 */
	private Pattern mPushPattern = null;
	/**
	 * smileyText to res; values are Object so that an entry whose res is not an Integer can be
	 * stored and then skipped by the span methods.
	 */
	private HashMap<String, Object> mSmileyTextToId = null;
	/**
	 * pushText to smileyText, used to decode incoming messages.
	 */
	private HashMap<String, String> mPushTextToId = null;
	/**
	 * smileyText to pushText, the inverse of mPushTextToId, used to encode outgoing messages.
	 */
	private HashMap<String, String> mSendTextToId = null;
	/**
	 * One SmileyInfo array per page; the order of pages and entries fixes the regex alternation
	 * order.
	 */
	private List<SmileyInfo[]> infosList  = null;
	
	private SmileyParser(){
	    infosList = new ArrayList<SmileyInfo[]>();
	    /*
	     *在这里添加表情
	     */
	    addGeneralEmotion();
	    // These builders all iterate infosList, so addGeneralEmotion must run first; reordering
	    // would leave the maps empty and the patterns invalid.
	    mPattern = buildPattern();
	    mPushPattern= buildPushPattern();
	    mSmileyTextToId = buildSmileyRes();
	    mPushTextToId = buildPushRes();
	    mSendTextToId = buildSendRes();
	}
	
	public static SmileyParser getInstance() {
		return sInstance;
	}
	
	/**
	 * index must be between 0 and infosList.size() - 1; with the single page added in the
	 * constructor, only 0 is valid, otherwise List.get throws IndexOutOfBoundsException.
	 */
	public SmileyInfo[] getSmileyInfosByIndex(int index){
        return infosList.get(index);
    }
	
	public int getSmileyResourceId(int smileyId) {
        StringBuilder smiley=new StringBuilder();
        smiley.append("face_").append(Integer.toString(smileyId));
		return smileyId;
	}

	/**
	 * Total number of entries across all pages, used only as an initial capacity hint for the maps
	 * and pattern builders.
	 */
	private int getEmotionLength() {
		int len = 0;
		for (int i = 0; i < infosList.size(); i++) {
			len += infosList.get(i).length;
		}

		return len;
	}

	/**
	 * With duplicate smileyText values, HashMap.put keeps the later entry, so the last page or row
	 * in infosList wins.
	 */
	private HashMap<String, Object> buildSmileyRes() {
		HashMap<String, Object> smileyRes 
			= new HashMap<String, Object>(getEmotionLength());

		for (int i = 0; i < infosList.size(); i++) {
			for (int j = 0; j < infosList.get(i).length; j++) {
				smileyRes.put(infosList.get(i)[j].smileyText, infosList.get(i)[j].res);
			}
		}
		
		return smileyRes;
	}

	/**
	 * Returns a new map on each call and does not touch mPushTextToId; duplicate pushText keys
	 * resolve to the last entry, as in buildSmileyRes.
	 */
	public HashMap<String, String> buildPushRes() {
        HashMap<String, String> smileyRes 
            = new HashMap<String, String>(getEmotionLength());

        for (int i = 0; i < infosList.size(); i++) {
            for (int j = 0; j < infosList.get(i).length; j++) {
                smileyRes.put(infosList.get(i)[j].pushText, infosList.get(i)[j].smileyText);
            }
        }
        
        return smileyRes;
    }
	
	private HashMap<String, String> buildSendRes() {
	    HashMap<String, String> smileyRes 
	        = new HashMap<String, String>(getEmotionLength());

	    for (int i = 0; i < infosList.size(); i++) {
	        for (int j = 0; j < infosList.get(i).length; j++) {
	            smileyRes.put(infosList.get(i)[j].smileyText, infosList.get(i)[j].pushText);
	        }
	    }

	    return smileyRes;
	}

	/**
	 * Produces "(q1|q2|...|qn)", where each qi is Pattern.quote of a smileyText, so characters
	 * such as '/' or regex metacharacters are matched literally. Regex alternation takes the first
	 * alternative that matches at a position, not the longest, so list order matters: "/吐舌头" is
	 * listed before "/吐", so the text "/吐舌头" matches whole, but if "/吐" came first only its three
	 * characters would match. The method relies on at least one entry existing, since the final
	 * step replaces the last character.
	 */
	private Pattern buildPattern() {
		StringBuilder patternString = new StringBuilder(
				getEmotionLength() * 3);

		patternString.append('(');

		for (int i = 0; i < infosList.size(); i++) {
			for (int j = 0; j < infosList.get(i).length; j++) {
				// The capacity of getEmotionLength() * 3 is only a starting size; StringBuilder
				// grows as the quoted tokens are appended.
				patternString.append(Pattern.quote(infosList.get(i)[j].smileyText));
				patternString.append('|');
			}
		}
		
		//替换掉最后一个 | 
		patternString.replace(patternString.length() - 1,
				patternString.length(), ")");

		return Pattern.compile(patternString.toString());
	}

	
	/**
	 * Same construction as buildPattern, over pushText values; the img tags contain quotes and
	 * dots, which Pattern.quote makes literal.
	 */
	private Pattern buildPushPattern() {
        StringBuilder patternString = new StringBuilder(
                getEmotionLength() * 3);

        patternString.append('(');

        for (int i = 0; i < infosList.size(); i++) {
            for (int j = 0; j < infosList.get(i).length; j++) {
                patternString.append(Pattern.quote(infosList.get(i)[j].pushText));
                patternString.append('|');
            }
        }
        
        //替换掉最后一个 | 
        patternString.replace(patternString.length() - 1,
                patternString.length(), ")");

        return Pattern.compile(patternString.toString());
    }
	
	/**
	 * Spans are set on a copy of text, and matcher.start() and end() index straight into it
	 * because nothing is inserted or removed. Only Integer res values get a span; a null or
	 * non-Integer lookup fails the instanceof test and the token stays plain text.
	 */
	public Spannable addSmileySpans(Context context,CharSequence text) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);

		Matcher matcher = mPattern.matcher(text);
		while (matcher.find()) {
		    if(mSmileyTextToId.get(matcher.group()) instanceof Integer){
		        int resId = (Integer) mSmileyTextToId.get(matcher.group());
		        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of the token outside
		        // the image span.
		        builder.setSpan( new ImageSpan(context, resId),
	                    matcher.start(), matcher.end(),
	                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
		    }
			
		}

		return builder;
	}
	
	
	/**
	 * Same matching as addSmileySpans, but each image is forced to a square of dpSize, so
	 * emoticons can be sized to match the surrounding font.
	 */
	public Spannable addSmileySpansEqualsFontSize(final Context context,CharSequence text, final float dpSize) {
	    SpannableStringBuilder builder = new SpannableStringBuilder(text);

	    Matcher matcher = mPattern.matcher(text);
	    while (matcher.find()) {
	        if(mSmileyTextToId.get(matcher.group()) instanceof Integer){
	            int resId = (Integer) mSmileyTextToId.get(matcher.group());
	            
	            ImageSpan span = new ImageSpan(context, resId){
	                @Override
	                public Drawable getDrawable() {
	                    // ImageSpan sizes and draws from the drawable's bounds, so resetting them
	                    // here to size by size pixels, where size is the value
	                    // UiTool.convertDpToPixel returns for dpSize, overrides the drawable's own
	                    // dimensions each time it is fetched.
	                    Drawable d = super.getDrawable();
	                    int size = UiTool.convertDpToPixel(dpSize, context);
	                    d.setBounds(0, 0, size, size);
	                    return d;
	                }
	            };
	            
	            builder.setSpan( span,
	                    matcher.start(), matcher.end(),
	                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
	        }

	    }

	    return builder;
	}
	
	/**
	 * Identical matching to addSmileySpans, with EmoSpan in place of a plain ImageSpan.
	 */
	public Spannable addSmileySpansForZone(Context context,CharSequence text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);

        Matcher matcher = mPattern.matcher(text);
        while (matcher.find()) {
            if(mSmileyTextToId.get(matcher.group()) instanceof Integer){
                int resId = (Integer) mSmileyTextToId.get(matcher.group());
                builder.setSpan( new EmoSpan( context,resId),
                        matcher.start(), matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
            }
            
        }

        return builder;
    }
	
	/**
     * 将网络传来的聊天消息转换成本机格式
     * 返回一个由res名称的图片格式和原来的文字组成的一个全文字格式
     */
    public CharSequence addPushMsg(CharSequence text){
        // Any NullPointerException raised during conversion is caught below and turned into an
        // empty result rather than propagating to the caller.
        try{
            if(text == null){
                Log.e("Bemo Message Formart Error", "聊天消息格式错误");
                return "";
            }
            // The matcher scans the original text while replacements are applied to this builder,
            // so positions in the two drift apart as replacements change lengths.
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
                
            Matcher matcher = mPushPattern.matcher(text);
            
            // i is the running difference between builder length and original length. For example,
            // if a match spanning 10..60 (50 chars) becomes the 3-char "/微笑", i becomes -47, and a
            // later match at 80..130 is replaced at 33..83 in the builder.
            int i = 0;
            while(matcher.find()){
                // The match came from mPushPattern, which is built from the same pushText keys as
                // this map, so the lookup finds the entry.
                String newStr = mPushTextToId.get(matcher.group());
                int start = matcher.start();
                int end = matcher.end();

                builder.replace(start + i, end + i, newStr);
                i += newStr.length() - (end - start);
            }
                
            // The result is a SpannableStringBuilder holding only text; display tokens still need
            // one of the addSmileySpans methods to show as images.
            return builder;
            
        }catch (NullPointerException e) {
            e.printStackTrace();
            return ""; 
        }
        
    }
    
    /**
     * 将本机格式的聊天消息转换成网络传输的格式
     */
    public String addSendMsg(CharSequence text){
        // Mirrors addPushMsg in the other direction, using the same offset bookkeeping in i, with
        // mPattern and mSendTextToId.
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
            
        Matcher matcher = mPattern.matcher(text);
        
        int i = 0;
        while(matcher.find()){
            String newStr = mSendTextToId.get(matcher.group());
            int start = matcher.start();
            int end = matcher.end();
            // For example, "hi/微笑" becomes "hi" followed by the full img tag whose title is 微笑; i
            // then grows by the tag length minus 3.
            builder.replace(start + i, end + i, newStr);
            i += newStr.length() - (end - start);
        }
            
        // toString returns a plain String, so any spans on the input are dropped, leaving only
        // wire-form text.
        return builder.toString();
    }
	
	/**
	 * Acts as a backspace key. If an ImageSpan ends exactly at the cursor end, the whole span is
	 * removed in one step; otherwise the selection is deleted, or one character before a collapsed
	 * cursor.
	 */
	public void onDeletedClicked(EditText et){
		    Editable editContent = et.getText();
		    // The copy is used only to read span positions; deletions go to editContent so the
		    // EditText itself changes.
		    SpannableStringBuilder s = new SpannableStringBuilder(editContent);
		    ImageSpan spans[] = s.getSpans(0,s.length(),ImageSpan.class);
		    int selectionEnd = et.getSelectionEnd();
		    int selectionStart = et.getSelectionStart();

		    for(int i=0; i<spans.length; i++) {
		      ImageSpan span = spans[i];
		      int start = s.getSpanStart(span);
		      int end = s.getSpanEnd(span);
		      int count = end - start;
		      // This check runs before the selection check, so when a range is selected whose end
		      // touches a span end, only the span's characters are removed, not the whole
		      // selection. selectionEnd - count equals the span start; for "/微笑" count is 3.
		      if(end == selectionEnd) {
		        editContent.delete(selectionEnd - count,selectionEnd);
		        // Returns after the first span that matches, so at most one deletion happens per
		        // call.
		        return;
		      }
		    }
		    if (selectionEnd>selectionStart) {
		      editContent.delete(selectionStart,selectionEnd);
		    }else if (selectionStart>0) {
		      editContent.delete(selectionStart-1,selectionStart);
		    }
		  }

	/**
	 * Describes one emoticon: res is what the span methods render (a drawable resource id for
	 * entries of type RESOURCE_TYPE_DRAWABLE_RES_ID), smileyText is the display and editing form,
	 * and pushText is the wire form that is sent and received.
	 */
	public static class SmileyInfo {
		public Object res; //表情资源or表情包的Url
		public String smileyText; //表情的文字表达,在界面上的名字
		public String pushText; //原始的文字表达,用以传输
		public int type; //资源的种类

		public SmileyInfo(Object res, String smileyText,
				String pushText, int type) {
			this.res = res;
			this.smileyText = smileyText;
			this.pushText = pushText;
			this.type = type;
		}

	}
	
	/**
	 * Builds the first and only page. Each row is {drawable id, smileyText, pushText}, and column
	 * 0 must be an Integer for the cast below to succeed. Row order fixes both the page layout
	 * returned by getSmileyInfosByIndex(0) and the regex alternation order.
	 */
	private void addGeneralEmotion() {
        Object[][] smileyFirstPageInfo = new Object[][] {
                { R.drawable.weixiao, "/微笑",
                    "<img name=\"SystemFace\" src=\"../../image/face/weixiao.gif\" title=\"微笑\">" },

                { R.drawable.nanguo, "/难过",
                    "<img name=\"SystemFace\" src=\"../../image/face/nanguo.gif\" title=\"难过\">" },
        
                { R.drawable.hanxiao, "/憨笑",
                    "<img name=\"SystemFace\" src=\"../../image/face/hanxiao.gif\" title=\"憨笑\">" },

                { R.drawable.bishi, "/鄙视",
                    "<img name=\"SystemFace\" src=\"../../image/face/bishi.gif\" title=\"鄙视\">" },

                { R.drawable.ciya, "/龇牙",
                    "<img name=\"SystemFace\" src=\"../../image/face/ciya.gif\" title=\"龇牙\">" },

                { R.drawable.qinqin, "/亲亲",
                    "<img name=\"SystemFace\" src=\"../../image/face/qinqin.gif\" title=\"亲亲\">" },

                { R.drawable.keai, "/可爱",
                    "<img name=\"SystemFace\" src=\"../../image/face/keai.gif\" title=\"可爱\">" },

                { R.drawable.yinxian, "/阴险",
                    "<img name=\"SystemFace\" src=\"../../image/face/yinxian.gif\" title=\"阴险\">" },

                { R.drawable.piezui, "/撇嘴",
                    "<img name=\"SystemFace\" src=\"../../image/face/piezui.gif\" title=\"撇嘴\">" },

                { R.drawable.haqian, "/哈欠",
                    "<img name=\"SystemFace\" src=\"../../image/face/haqian.gif\" title=\"哈欠\">" },

                { R.drawable.banguilian, "/扮鬼脸",
                    "<img name=\"SystemFace\" src=\"../../image/face/banguilian.gif\" title=\"扮鬼脸\">" },
     
                { R.drawable.jingkong, "/惊恐",
                    "<img name=\"SystemFace\" src=\"../../image/face/jingkong.gif\" title=\"惊恐\">" },

                { R.drawable.fendou, "/奋斗",
                    "<img name=\"SystemFace\" src=\"../../image/face/fendou.gif\" title=\"奋斗\">" },

                { R.drawable.liulei, "/流泪",
                    "<img name=\"SystemFace\" src=\"../../image/face/liulei.gif\" title=\"流泪\">" },

                { R.drawable.yun, "/晕",
                    "<img name=\"SystemFace\" src=\"../../image/face/yun.gif\" title=\"晕\">" },

                { R.drawable.tanqi, "/叹气",
                    "<img name=\"SystemFace\" src=\"../../image/face/tanqi.gif\" title=\"叹气\">" },

                { R.drawable.huaixiao, "/坏笑",
                    "<img name=\"SystemFace\" src=\"../../image/face/huaixiao.gif\" title=\"坏笑\">" },

                { R.drawable.liuhan, "/流汗",
                    "<img name=\"SystemFace\" src=\"../../image/face/liuhan.gif\" title=\"流汗\">" },
     
                { R.drawable.daku, "/大哭",
                    "<img name=\"SystemFace\" src=\"../../image/face/daku.gif\" title=\"大哭\">" },

                { R.drawable.zhouma, "/咒骂",
                    "<img name=\"SystemFace\" src=\"../../image/face/zhouma.gif\" title=\"咒骂\">" },

                { R.drawable.xiahu, "/吓",
                    "<img name=\"SystemFace\" src=\"../../image/face/xiahu.gif\" title=\"吓\">" },

                { R.drawable.tushetou, "/吐舌头",
                    "<img name=\"SystemFace\" src=\"../../image/face/tushetou.gif\" title=\"吐舌头\">" },

                { R.drawable.kunle, "/困",
                    "<img name=\"SystemFace\" src=\"../../image/face/kunle.gif\" title=\"困\">" },

                { R.drawable.kelian, "/可怜",
                    "<img name=\"SystemFace\" src=\"../../image/face/kelian.gif\" title=\"可怜\">" },
        
                { R.drawable.zhuakuang, "/抓狂",
                    "<img name=\"SystemFace\" src=\"../../image/face/zhuakuang.gif\" title=\"抓狂\">" },

                { R.drawable.anwei, "/安慰",
                    "<img name=\"SystemFace\" src=\"../../image/face/anwei.gif\" title=\"安慰\">" },

                { R.drawable.jingya, "/惊讶",
                    "<img name=\"SystemFace\" src=\"../../image/face/jingya.gif\" title=\"惊讶\">" },

                { R.drawable.zaijian, "/再见",
                    "<img name=\"SystemFace\" src=\"../../image/face/zaijian.gif\" title=\"再见\">" },

                { R.drawable.aoman, "/傲慢",
                    "<img name=\"SystemFace\" src=\"../../image/face/aoman.gif\" title=\"傲慢\">" },
                 
                { R.drawable.fadai, "/发呆",
                    "<img name=\"SystemFace\" src=\"../../image/face/fadai.gif\" title=\"发呆\">" },

                { R.drawable.lenghan, "/冷汗",
                    "<img name=\"SystemFace\" src=\"../../image/face/lenghan.gif\" title=\"冷汗\">" },

                { R.drawable.koubizi, "/抠鼻",
                    "<img name=\"SystemFace\" src=\"../../image/face/koubizi.gif\" title=\"抠鼻\">" },
     
                { R.drawable.shuai, "/衰",
                    "<img name=\"SystemFace\" src=\"../../image/face/shuai.gif\" title=\"衰\">" },

                { R.drawable.qiudale, "/糗大了",
                    "<img name=\"SystemFace\" src=\"../../image/face/qiudale.gif\" title=\"糗大了\">" },

                { R.drawable.kuaikule, "/快哭了",
                    "<img name=\"SystemFace\" src=\"../../image/face/kuaikule.gif\" title=\"快哭了\">" },

                { R.drawable.bailian, "/白眼",
                    "<img name=\"SystemFace\" src=\"../../image/face/bailian.gif\" title=\"白眼\">" },

                { R.drawable.pubuhan, "/瀑布汗",
                    "<img name=\"SystemFace\" src=\"../../image/face/pubuhan.gif\" title=\"瀑布汗\">" },
            
                { R.drawable.weiqu, "/委屈",
                    "<img name=\"SystemFace\" src=\"../../image/face/weiqu.gif\" title=\"委屈\">" },

                { R.drawable.guzhang, "/鼓掌",
                    "<img name=\"SystemFace\" src=\"../../image/face/guzhang.gif\" title=\"鼓掌\">" },

                { R.drawable.tu, "/吐",
                    "<img name=\"SystemFace\" src=\"../../image/face/tu.gif\" title=\"吐\">" },

                { R.drawable.youhengheng, "/右哼哼",
                    "<img name=\"SystemFace\" src=\"../../image/face/youhengheng.gif\" title=\"右哼哼\">" }, 
     
                { R.drawable.zuohengheng, "/左哼哼",
                    "<img name=\"SystemFace\" src=\"../../image/face/zuohengheng.gif\" title=\"左哼哼\">" },
     
                { R.drawable.cahan, "/擦汗",
                    "<img name=\"SystemFace\" src=\"../../image/face/cahan.gif\" title=\"擦汗\">" },
     
                { R.drawable.haixiu, "/害羞",
                    "<img name=\"SystemFace\" src=\"../../image/face/haixiu.gif\" title=\"害羞\">" },
     
                { R.drawable.shula, "/输啦",
                    "<img name=\"SystemFace\" src=\"../../image/face/shula.gif\" title=\"输啦\">" },
     
                { R.drawable.se, "/色",
                    "<img name=\"SystemFace\" src=\"../../image/face/se.gif\" title=\"色\">" },
     
                { R.drawable.wuzui, "/捂嘴",
                    "<img name=\"SystemFace\" src=\"../../image/face/wuzui.gif\" title=\"捂嘴\">" },
     
                { R.drawable.yiwen, "/疑问",
                    "<img name=\"SystemFace\" src=\"../../image/face/yiwen.gif\" title=\"疑问\">" },
     
                { R.drawable.fanu, "/发怒",
                    "<img name=\"SystemFace\" src=\"../../image/face/fanu.gif\" title=\"发怒\">" },
     
                { R.drawable.hai, "/嗨",
                    "<img name=\"SystemFace\" src=\"../../image/face/hai.gif\" title=\"嗨\">" },
     
                { R.drawable.ganga, "/尴尬",
                    "<img name=\"SystemFace\" src=\"../../image/face/ganga.gif\" title=\"尴尬\">" },
     
                { R.drawable.aixin, "/爱心",
                    "<img name=\"SystemFace\" src=\"../../image/face/aixin.gif\" title=\"爱心\">" },
     
                { R.drawable.kulou, "/骷髅",
                    "<img name=\"SystemFace\" src=\"../../image/face/kulou.gif\" title=\"骷髅\">" },
     
                { R.drawable.shandian, "/闪电",
                    "<img name=\"SystemFace\" src=\"../../image/face/shandian.gif\" title=\"闪电\">" },
     
                { R.drawable.baofa, "/爆发",
                    "<img name=\"SystemFace\" src=\"../../image/face/baofa.gif\" title=\"爆发\">" },
     
                { R.drawable.xiuse, "/羞",
                    "<img name=\"SystemFace\" src=\"../../image/face/xiuse.gif\" title=\"羞\">" },
     
                { R.drawable.yaotou, "/摇头",
                    "<img name=\"SystemFace\" src=\"../../image/face/yaotou.gif\" title=\"摇头\">" },
     
                { R.drawable.tian, "/舔",
                    "<img name=\"SystemFace\" src=\"../../image/face/tian.gif\" title=\"舔\">" },
     
                { R.drawable.wunai, "/无奈",
                    "<img name=\"SystemFace\" src=\"../../image/face/wunai.gif\" title=\"无奈\">" },
     
                { R.drawable.jiayou, "/加油",
                    "<img name=\"SystemFace\" src=\"../../image/face/jiayou.gif\" title=\"加油\">" },
            };
     
            // Entries are created in row order and all get RESOURCE_TYPE_DRAWABLE_RES_ID, so each
            // passes the instanceof Integer check in the span methods.
            SmileyInfo[] infos = new SmileyInfo[smileyFirstPageInfo.length];
            for (int i = 0; i < smileyFirstPageInfo.length; i++) {
                infos[i] = new SmileyInfo( (Integer) smileyFirstPageInfo[i][0],
                        (String) smileyFirstPageInfo[i][1],
                        (String) smileyFirstPageInfo[i][2], RESOURCE_TYPE_DRAWABLE_RES_ID);
            }
     
            // Adding the page is what the constructor's later builders depend on; this must be the
            // last step before they run.
            infosList.add(infos);
    }
}
