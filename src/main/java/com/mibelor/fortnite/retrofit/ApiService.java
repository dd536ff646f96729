/*
 * Declares the Retrofit endpoints and the Gson-mapped models they return. Each method returns an
 * RxJava 2 Observable, so no request is sent until something subscribes. GET calls build their
 * query string from a map, and POST calls take a prebuilt OkHttp RequestBody. Json is a shared
 * envelope for the resource-list, feedback and subscribe replies, while update and operation data
 * have their own classes. Relative paths resolve against the base URL of the Retrofit instance
 * that creates this interface.
 */
package com.mibelor.fortnite.retrofit;

import io.reactivex.Observable;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * Retrofit generates the implementation through create(), and every map entry becomes one query
 * parameter, so callers control exactly which parameters are sent.
 */
public interface ApiService {

    /**
     * 获取资源数据
     */
    @GET("assistantSources.php")
    Observable<Json> getResourceList(@QueryMap Map<String, String> queries);

    /**
     * 提交反馈
     */
    @POST("assistantFeedback.php")
    Observable<Json> postFeedback(@Body RequestBody requestBody);

    /**
     * HttpManager wraps this call in a cache keyed by the pkg and vc query values.
     */
    @GET("ppConfig.php")
    Observable<OperationInfo> getOperationInfo(@QueryMap Map<String, String> queries);

    @POST("")
    Observable<UpdateInfo> postCheckUpdate(@Body RequestBody requestBody);

    @POST("assistantPoint.php")
    Observable<Json> postSubscribe(@Body RequestBody requestBody);


    /**
     * Gson fills these public fields by matching JSON keys to field names, so renaming a field
     * changes which key it reads. A key that is absent leaves the default, such as 0 for code or
     * null for result.
     */
    class Json {

        public int code;
        public String message;
        public String packageName;
        public String gameName;
        public String gameUrl;
        public String icon;
        public String gspaceUrl;
        public Result result;


        public static class Result {

            public List<Resource> resource;

            /**
             * Serializable so that a Resource can travel as an Intent extra, which
             * ArticleDetailActivity reads back with getSerializableExtra; every field it holds,
             * including the nested list, must stay serializable.
             */
            public static class Resource implements Serializable{

                public static final int FLAG_HAS_DETAIL = 1;

                /**
                 * resType codes: the tens digit gives the kind (1 source, 2 video, 3 article) and
                 * a final 1 marks the top variant, so 21 is a top video. The banner codes below
                 * reuse that tens digit.
                 */
                public static final int RESOURCE_TYPE_SOURCE = 10;
                public static final int RESOURCE_TYPE_TOP_SOURCE = 11;
                public static final int RESOURCE_TYPE_VIDEO = 20;
                public static final int RESOURCE_TYPE_TOP_VIDEO = 21;
                public static final int RESOURCE_TYPE_ARTICLE = 30;
                public static final int RESOURCE_TYPE_TOP_ARTICLE = 31;

                public static final int BANNER_SOURCE_TYPE = 1;//资源
                public static final int BANNER_VIDEO_TYPE = 2;//视频
                public static final int BANNER_ARTICLE_TYPE = 3;//文章

                public long id;
                public int resType;
                public String title;
                public String description;
                public String imageUrl;
                public String videoUrl;
                public String duration;
                public String source;
                public String postime;
                public String linkUrl;
                public int hasDetail;
                public List<Resource> resource;//Json.Result.Resource多次嵌套

            }

        }

    }

    class UpdateInfo {

        private String vn;//版本名称
        private String size;//包大小
        private String md5;//md5
        private String pkg;//包名
        private String vc;//版本号
        private String url;//下载地址
        private String showDialog;//是否显示弹窗

        public String getVn() {
            return vn;
        }

        public void setVn(String vn) {
            this.vn = vn;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public String getPkg() {
            return pkg;
        }

        public void setPkg(String pkg) {
            this.pkg = pkg;
        }

        public String getVc() {
            return vc;
        }

        public void setVc(String vc) {
            this.vc = vc;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getShowDialog() {
            return showDialog;
        }

        public void setShowDialog(String showDialog) {
            this.showDialog = showDialog;
        }
    }
    
    class OperationInfo {

        public String status;
        public String skip;
        public String controls;

    }

}
