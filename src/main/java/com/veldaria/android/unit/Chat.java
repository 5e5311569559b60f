package com.veldaria.android.unit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A chat message. The first fields come from the server; the rest are filled locally by Chats
 * for display. is_emp_msg and status are public because Chat_Adapter reads them directly.
 */
public class Chat {
    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("msg")
    @Expose
    private String msg;
    @SerializedName("is_emp_msg")
    @Expose
    public int is_emp_msg;
    @SerializedName("addate")
    @Expose
    private long addate;
    @SerializedName("status")
    @Expose
    public int status;
    @SerializedName("type")
    @Expose
    private int type;
    @SerializedName("real_file_size")
    @Expose
    private int real_file_size;
    @SerializedName("image_size")
    @Expose
    private String image_size = "";
    private String agotime;
    private String file_size;
    private String file_name;
    private int file_status;
    private int file_progress;
    private String pic;
    private int pic_width;
    private int pic_height;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * 
     * @return
     *     The msg: the text, or the absolute URL of a file or picture
     */
    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * 
     * @return
     *     The is_emp_msg: 1 this user, 0 the typist, 2 the system
     */
    public int getIs_emp_msg() {
        return is_emp_msg;
    }

    public void setIs_emp_msg(int is_emp_msg) {
        this.is_emp_msg = is_emp_msg;
    }

    public long getAddate() {
        return addate;
    }

    public void setAddate(long addate) {
        this.addate = addate;
    }

    /**
     * 
     * @return
     *     The status: 0 sent, 1 seen, 2 pending
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * 
     * @return
     *     The type: 1 file, 2 picture, anything else text
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getReal_file_size() {
        return real_file_size;
    }

    /**
     * 
     * @return
     *     The image_size as "W,H", or "" when unknown
     */
    public String getImage_size() {
        return image_size;
    }

    public String getAgotime() {
        return agotime;
    }

    public void setAgotime(String agotime) {
        this.agotime = agotime;
    }

    public String getFile_size() {
        return file_size;
    }

    public void setFile_size(String file_size) {
        this.file_size = file_size;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public int getFile_Status() {
        return file_status;
    }

    public void setFile_status(int file_status) {
        this.file_status = file_status;
    }

    public int getFile_progress() {
        return file_progress;
    }

    public void setFile_progress(int file_progress) {
        this.file_progress = file_progress;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getPic_width() {
        return pic_width;
    }

    public void setPic_width(int pic_width) {
        this.pic_width = pic_width;
    }

    public int getPic_height() {
        return pic_height;
    }

    public void setPic_height(int pic_height) {
        this.pic_height = pic_height;
    }
}
