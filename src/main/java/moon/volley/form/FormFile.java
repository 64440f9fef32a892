/*
 * Holds a form file's name, request parameter name and MIME type.
 */
package moon.volley.form;

public class FormFile {
    /* 上传文件的名称 */
    private String mValue;
    /* 请求参数名称 */
    private String mName;
    /* 文件类型(mime类型) */
    private String mMime;
}
