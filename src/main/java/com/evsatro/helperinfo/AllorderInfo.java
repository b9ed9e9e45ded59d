/*
 * Holds one delivery order as a plain serializable bean: identifiers, customer and pickup contact
 * details, courier and team data, payment fields, status codes, seven long values, a nested
 * Deal_pay_fee object and two UI flags. Nearly every value is kept as a String exactly as given,
 * with no parsing, validation or defaults beyond Java's own. Numbers, booleans and codes must
 * therefore be converted by whoever reads them. Each instance field is private and reached through
 * a getter and setter pair that stores and returns the value unchanged. toString gathers the
 * fields into one line for inspection.
 */
package com.evsatro.helperinfo;

import java.io.Serializable;

/**
 * Because the class is Serializable, every non-static, non-transient field is written with the
 * object, and each field type must itself be serializable; if the Deal_pay_fee object held here is
 * not, writing the order throws NotSerializableException.
 */
public class AllorderInfo implements Serializable{

    /**
     * A fixed serialVersionUID stops the runtime from computing one from the class shape. Adding
     * or removing fields therefore keeps old serialized orders readable, with new fields left at
     * their defaults; changing this number makes previously written instances fail with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    private String order_id;//订单ID、
    private String trade_no;
    private String order_content;//订单内容 String.null默认为无内容
    /**
     * order_time is a String, while the seven time fields further down are longs; the two are
     * stored independently and nothing here keeps them consistent.
     */
    private String order_time;//下单时间

    /**
     * Not transient, so its current value is written with the order and restored on
     * deserialization; the false initializer only matters for newly constructed objects, because
     * deserialization restores the stored value instead.
     */
    private boolean isShow = false;//是否执行动画 false为不执行动画

    private String order_note;//订单备注
    private String order_mark;//订单标记
    /**
     * Nothing in this class checks the value against the listed types or normalizes case, so a
     * value such as "normal" is kept as given and will not equal "Normal" in a string comparison.
     */
    private String order_type;//订单类型默认为普通订单 “Normal”：普通订单 ‘book’：预约订单“prebook”预下单'leader'：团长订单

    private String order_photo; // 照片订单图片
    /**
     * Amounts are stored as text, not numbers; using one as a value means parsing it, and a null
     * or non-numeric string has to be handled by the caller, since the setter accepts anything.
     */
    private String order_price;//订单金额

    private String team_name; // 骑手队伍名
    private String team_tel; // 骑手队伍电话

    private String merchant_tag; // 货物信息说明

    /**
     * These accessors appear before the fields they use; Java resolves field references regardless
     * of where in the class body the declaration sits, so this ordering has no effect.
     */
    public String getCourier_name() {
        return courier_name;
    }

    public void setCourier_name(String courier_name) {
        this.courier_name = courier_name;
    }

    public String getCourier_tel() {
        return courier_tel;
    }

    public void setCourier_tel(String courier_tel) {
        this.courier_tel = courier_tel;
    }

    private String courier_name;//骑手名字
    private String courier_tel;//骑手电话

    private String order_number ;//居民楼/小区name
    private String custom ;//公司名，
    private String customer_name;//会员名字 
    private String customer_sex;//会员性别
    private String customer_tel;//会员电话
    private String customer_address;//会员地址
    /**
     * Null is one of the listed tag meanings, so a null here is an ordinary case rather than
     * missing data; the class never replaces null with a default tag.
     */
    private String customer_tag;//订餐会员标签 null即为普通会员：badman：坏人：VIP：无熟人 black：有熟人vio：商家yuan：楼内会员
    /**
     * Kept as the text "true" or "false" rather than a boolean; read with Boolean.parseBoolean,
     * null and any other text, such as "true " with a trailing space, come out false.
     */
    private String pay_status;//支付状态 String true或false。
    /**
     * The codes are strings, so a check for type 2 must compare against "2"; an integer comparison
     * needs parsing first.
     */
    private String pay_type;//支付方式 String 1：普通支付，2：账号余额支付 3. 普通商户线下支付  5. 商户垫付 6.自动支付 7.微信紫草 8.支付宝支付
    private String pay_fee;//支付费用 String 0当支付方式为1的时候，该字段为null
    private String note;//备注
    private String team_id;
    private String group_id;//团队ID
    private String merchant_id;//商户ID：
    private String owner_id;//商圈ID：
    private String courier_id;//骑手ID
    private String platform_id;//平台商户id
    private String platform_name;//平台商户name
    private String send_time;//商户配送时间
    private String update_time;//订单更新时间
    /**
     * Status codes are compared as text, so "09" would not match "9" even though both parse to the
     * same number.
     */
    private String status;//订单状态 1:下单 2：骑手接单 3：骑手收货 4：确认送达 5：已完成 8：即将超时 9：已超时 10：未完成 12：骑手退单
    private String merchant_file;//商户文件
    private String courier_file;//骑手文件
    /**
     * toString includes access_key in its output, so anything logged or displayed through toString
     * carries this value as well.
     */
    private String access_key;
    private String user_name;
    private String tel;

    private String get_name;//取货人信息
    private String get_tel;
    private String get_address;
    private String get_tag;
    private String get_sex;
    private String notify;
    private String idx;
    private String transfer_mark;
    private String origin_courier_pay_fee;//所有转单工资总和
    private String order_origin_price;//订单操作前原始订单金额

    private String courier_tip;

    /**
     * Separate from order_from declared further down; setting one does not change the other.
     */
    private String merchant_order_from;

    public String getMerchant_order_from() {
        return merchant_order_from;
    }

    public void setMerchant_order_from(String merchant_order_from) {
        this.merchant_order_from = merchant_order_from;
    }

    /**
     * Under JavaBeans naming, getGet_name and setGet_name map to a property called get_name, so
     * the doubled "get" is what keeps introspection-based tools aligned with the field name.
     */
    public String getGet_name() {
        return get_name;
    }

    public String getNotify() {
        return notify;
    }

    public void setNotify(String notify) {
        this.notify = notify;
    }

    public void setGet_name(String get_name) {
        this.get_name = get_name;
    }
    public String getGet_tel() {
        return get_tel;
    }

    public void setGet_tel(String get_tel) {
        this.get_tel = get_tel;
    }
    public String getGet_address() {
        return get_address;
    }

    public void setGet_address(String get_address) {
        this.get_address = get_address;
    }
    public String getGet_tag() {
        return get_tag;
    }

    public void setGet_tag(String get_tag) {
        this.get_tag = get_tag;
    }
    public String getGet_sex() {
        return get_sex;
    }

    public void setGet_sex(String get_sex) {
        this.get_sex = get_sex;
    }


    public String getGroup_name() {
        return group_name;
    }

    public String getCustom() {
        return custom;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    private String group_name;

    public String getOrder_send() {
        return order_send;
    }

    public void setOrder_send(String order_send) {
        this.order_send = order_send;
    }

    private String order_send;
    private String order_from;
    private String order_no;
    /**
     * Kept as the text that was returned, with no unit or numeric form enforced, so formatting is
     * up to whoever displays it.
     */
    private String distance; //商家返回距离

    public String getOrder_from() {
        return order_from;
    }

    public void setOrder_from(String order_from) {
        this.order_from = order_from;
    }

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public String getTeam_name() {
        return team_name;
    }

    public void setTeam_name(String team_name) {
        this.team_name = team_name;
    }

    public String getTeam_tel() {
        return team_tel;
    }

    public void setTeam_tel(String team_tel) {
        this.team_tel = team_tel;
    }

    public String getMerchant_tag() {
        return merchant_tag;
    }

    public void setMerchant_tag(String merchant_tag) {
        this.merchant_tag = merchant_tag;
    }

    public String getOrder_id() {
        return order_id;
    }

    /**
     * No setter here validates or trims its argument; an empty or whitespace-only string is stored
     * as is, just like null.
     */
    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getOrder_content() {
        return order_content;
    }

    public void setOrder_content(String order_content) {
        this.order_content = order_content;
    }

    public String getOrder_note() {
        return order_note;
    }

    public void setOrder_note(String order_note) {
        this.order_note = order_note;
    }

    public String getOrder_mark() {
        return order_mark;
    }

    public void setOrder_mark(String order_mark) {
        this.order_mark = order_mark;
    }

    public String getOrder_type() {
        return order_type;
    }

    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }

    public String getOrder_photo() {
        return order_photo;
    }

    public void setOrder_photo(String order_photo) {
        this.order_photo = order_photo;
    }

    public String getPlatform_id() {
        return platform_id;
    }

    public void setPlatform_id(String platform_id) {
        this.platform_id = platform_id;
    }

    public String getPlatform_name() {
        return platform_name;
    }

    public void setPlatform_name(String platform_name) {
        this.platform_name = platform_name;
    }

    public String getOrder_number() {
        return order_number;
    }

    public void setOrder_number(String order_number) {
        this.order_number = order_number;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    public String getCustomer_sex() {
        return customer_sex;
    }

    public void setCustomer_sex(String customer_sex) {
        this.customer_sex = customer_sex;
    }

    public String getCustomer_tel() {
        return customer_tel;
    }

    public void setCustomer_tel(String customer_tel) {
        this.customer_tel = customer_tel;
    }

    public String getCustomer_address() {
        return customer_address;
    }

    public void setCustomer_address(String customer_address) {
        this.customer_address = customer_address;
    }

    public String getCustomer_tag() {
        return customer_tag;
    }

    public void setCustomer_tag(String customer_tag) {
        this.customer_tag = customer_tag;
    }

    public String getOrder_price() {
        return order_price;
    }

    public void setOrder_price(String order_price) {
        this.order_price = order_price;
    }

    public String getPay_status() {
        return pay_status;
    }

    public void setPay_status(String pay_status) {
        this.pay_status = pay_status;
    }

    public String getPay_type() {
        return pay_type;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public String getPay_fee() {
        return pay_fee;
    }

    public void setPay_fee(String pay_fee) {
        this.pay_fee = pay_fee;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getTeam_id() {
        return team_id;
    }

    public void setTeam_id(String team_id) {
        this.team_id = team_id;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getMerchant_id() {
        return merchant_id;
    }

    public void setMerchant_id(String merchant_id) {
        this.merchant_id = merchant_id;
    }

    public String getOwner_id() {
        return owner_id;
    }

    public void setOwner_id(String owner_id) {
        this.owner_id = owner_id;
    }

    public String getCourier_id() {
        return courier_id;
    }

    public void setCourier_id(String courier_id) {
        this.courier_id = courier_id;
    }

    public String getSend_time() {
        return send_time;
    }

    public void setSend_time(String send_time) {
        this.send_time = send_time;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMerchant_file() {
        return merchant_file;
    }

    public void setMerchant_file(String merchant_file) {
        this.merchant_file = merchant_file;
    }

    public String getCourier_file() {
        return courier_file;
    }

    public void setCourier_file(String courier_file) {
        this.courier_file = courier_file;
    }

    public String getAccess_key() {
        return access_key;
    }

    public void setAccess_key(String access_key) {
        this.access_key = access_key;
    }

    public String getTrade_no() {
        return trade_no;
    }

    public void setTrade_no(String trade_no) {
        this.trade_no = trade_no;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    /**
     * Being static, this getter is not treated as a bean property by JavaBeans introspection; it
     * simply returns the constant 1L.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public String getIdx() {
        return idx;
    }

    public void setIdx(String idx) {
        this.idx = idx;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getTransfer_mark() {
        return transfer_mark;
    }

    public void setTransfer_mark(String transfer_mark) {
        this.transfer_mark = transfer_mark;
    }

    public String getOrigin_courier_pay_fee() {
        return origin_courier_pay_fee;
    }

    public void setOrigin_courier_pay_fee(String origin_courier_pay_fee) {
        this.origin_courier_pay_fee = origin_courier_pay_fee;
    }

    public String getCourier_tip() {
        return courier_tip;
    }

    public void setCourier_tip(String courier_tip) {
        this.courier_tip = courier_tip;
    }

    /**
     * The isShow/setShow pair defines a bean property named "show", not "isShow", because
     * introspection strips the "is" prefix from boolean getters; the field keeps its own name
     * isShow.
     */
    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    public String getOrder_time() {
        return order_time;
    }

    public void setOrder_time(String order_time) {
        this.order_time = order_time;
    }

    /**
     * Lists the fields in an order of its own, not declaration order. String fields are wrapped in
     * single quotes, while booleans, longs and deal_pay_fee are not. Concatenation turns null into
     * the text null, so a null order_id prints as order_id='null', the same as the literal string
     * "null". deal_pay_fee is printed through its own toString. A field added to the class appears
     * here only if a matching line is added.
     */
    @Override
    public String toString() {
        return "AllorderInfo{" +
                "order_id='" + order_id + '\'' +
                ", order_content='" + order_content + '\'' +
                ", order_time='" + order_time + '\'' +
                ", isShow=" + isShow +
                ", order_note='" + order_note + '\'' +
                ", order_mark='" + order_mark + '\'' +
                ", order_type='" + order_type + '\'' +
                ", order_photo='" + order_photo + '\'' +
                ", isChecked=" + isChecked +
                ", pre_mark='" + pre_mark + '\'' +
                ", deal_pay_fee=" + deal_pay_fee +
                ", platform_id='" + platform_id + '\'' +
                ", platform_name='" + platform_name + '\'' +
                ", order_number='" + order_number + '\'' +
                ", custom='" + custom + '\'' +
                ", customer_name='" + customer_name + '\'' +
                ", customer_sex='" + customer_sex + '\'' +
                ", customer_tel='" + customer_tel + '\'' +
                ", customer_address='" + customer_address + '\'' +
                ", customer_tag='" + customer_tag + '\'' +
                ", order_price='" + order_price + '\'' +
                ", pay_status='" + pay_status + '\'' +
                ", pay_type='" + pay_type + '\'' +
                ", pay_fee='" + pay_fee + '\'' +
                ", note='" + note + '\'' +
                ", team_id='" + team_id + '\'' +
                ", group_id='" + group_id + '\'' +
                ", merchant_id='" + merchant_id + '\'' +
                ", owner_id='" + owner_id + '\'' +
                ", courier_id='" + courier_id + '\'' +
                ", send_time='" + send_time + '\'' +
                ", update_time='" + update_time + '\'' +
                ", status='" + status + '\'' +
                ", merchant_file='" + merchant_file + '\'' +
                ", courier_file='" + courier_file + '\'' +
                ", access_key='" + access_key + '\'' +
                ", trade_no='" + trade_no + '\'' +
                ", user_name='" + user_name + '\'' +
                ", tel='" + tel + '\'' +
                ", courier_name='" + courier_name + '\'' +
                ", courier_tel='" + courier_tel + '\'' +
                ", get_name='" + get_name + '\'' +
                ", get_tel='" + get_tel + '\'' +
                ", get_address='" + get_address + '\'' +
                ", get_tag='" + get_tag + '\'' +
                ", get_sex='" + get_sex + '\'' +
                ", notify='" + notify + '\'' +
                ", idx='" + idx + '\'' +
                ", transfer_mark='" + transfer_mark + '\'' +
                ", origin_courier_pay_fee='" + origin_courier_pay_fee + '\'' +
                ", courier_tip='" + courier_tip + '\'' +
                ", merchant_order_from='" + merchant_order_from + '\'' +
                ", order_origin_price='" + order_origin_price + '\'' +
                ", arrive_times=" + arrive_times +
                ", send_times=" + send_times +
                ", delivery_times=" + delivery_times +
                ", receive_times=" + receive_times +
                ", leave_times=" + leave_times +
                ", over_times=" + over_times +
                ", timeout_times=" + timeout_times +
                ", group_name='" + group_name + '\'' +
                ", team_name='" + team_name + '\'' +
                ", team_tel='" + team_tel + '\'' +
                ", order_send='" + order_send + '\'' +
                ", order_from='" + order_from + '\'' +
                ", order_no='" + order_no + '\'' +
                ", distance='" + distance + '\'' +
                ", merchant_tag='" + merchant_tag + '\'' +
                '}';
    }

    public String getPre_mark() {
        return pre_mark;
    }

    public void setPre_mark(String pre_mark) {
        this.pre_mark = pre_mark;
    }

    /**
     * A primitive boolean, so it starts false and cannot be null; as with isShow, the accessors
     * isChecked and setChecked form a bean property named "checked".
     */
    private boolean isChecked ;
    private String pre_mark;

    public Deal_pay_fee getDeal_pay_fee() {
        return deal_pay_fee;
    }

    public void setDeal_pay_fee(Deal_pay_fee deal_pay_fee) {
        this.deal_pay_fee = deal_pay_fee;
    }

    /**
     * The only field holding an object of another class of this program. The getter returns that
     * same instance, so any change made to the returned object is seen by this order too, and the
     * setter stores the caller's instance directly.
     */
    private Deal_pay_fee deal_pay_fee;

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
    /**
     * These seven longs default to 0 when never set, so a 0 cannot be told apart from an unset
     * value; this class applies no unit or epoch and stores and returns them as given.
     */
    private long arrive_times;
    private long send_times;
    private long delivery_times;
    private long receive_times;
    private long leave_times;
    private long over_times;
    private long timeout_times;

    public long getArrive_times() {
        return arrive_times;
    }

    public void setArrive_times(long arrive_times) {
        this.arrive_times = arrive_times;
    }

    public long getSend_times() {
        return send_times;
    }

    public void setSend_times(long send_times) {
        this.send_times = send_times;
    }

    public long getDelivery_times() {
        return delivery_times;
    }

    public void setDelivery_times(long delivery_times) {
        this.delivery_times = delivery_times;
    }

    public long getReceive_times() {
        return receive_times;
    }

    public void setReceive_times(long receive_times) {
        this.receive_times = receive_times;
    }

    public long getLeave_times() {
        return leave_times;
    }

    public void setLeave_times(long leave_times) {
        this.leave_times = leave_times;
    }

    public long getOver_times() {
        return over_times;
    }

    public void setOver_times(long over_times) {
        this.over_times = over_times;
    }

    public long getTimeout_times() {
        return timeout_times;
    }

    public void setTimeout_times(long timeout_times) {
        this.timeout_times = timeout_times;
    }
    /**
     * Nothing here keeps order_origin_price and order_price in step; each changes only through its
     * own setter.
     */
    public String getOrder_origin_price() {
        return order_origin_price;
    }

    public void setOrder_origin_price(String order_origin_price) {
        this.order_origin_price = order_origin_price;
    }
}
