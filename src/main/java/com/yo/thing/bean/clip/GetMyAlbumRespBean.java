/*
 * Answer listing album clips, each reduced to id, url, creation time and an attach holding dpi.
 */
package com.yo.thing.bean.clip;

import com.yo.thing.base.BaseResponseBean;

import java.io.Serializable;
import java.util.List;

public class GetMyAlbumRespBean extends BaseResponseBean {
    public List<Clip> clips;

    public static class Clip implements Serializable {
        public String clipId;
        public String url;
        public long createdTime;
        /**
         * Its own Attach type, separate from GetClipByIdRespBean.Clip.Attach though shaped alike.
         */
        public Attach attach;

        public static class Attach implements Serializable {
            public String dpi;
        }
    }
}
