/*
 * Stand-in for the app's own API server (OkHttpUtils.BASE_URL): the 34 endpoints the app calls,
 * each doing its work on the in-memory Store. Every answer is the envelope {code, message, data};
 * code 0 is success. Error codes follow OkHttpUtils.errorOpera:
 *   11003 bad or expired token (the app asks to log in again)
 *   20001 wrong password            20002 phone not registered     20003 wrong SMS code
 *   20004 phone already registered  20005 missing or bad parameter 20006 not found
 *   20007 order status forbids this 20008 coupon not usable        20009 coach already a favourite
 *   20010 time slot already booked  20011 not allowed for this role 20012 order already commented
 *   -1    (/location/district/price only) self-registration not open in this city
 *   10404 unknown path               10405 wrong HTTP method for the path
 * Fields the app encrypts with utils.AES (password, newPassword, oldPassword, the phoneNum of
 * /captcha/phone, targetId) are decrypted with the same class; the upload token is sent encrypted.
 */
package server;

import com.TalsaVel.LDC.utils.AES;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class Api {

    static final long TOKEN_EXPIRED = 11003;
    static final long WRONG_PASSWORD = 20001;
    static final long UNKNOWN_PHONE = 20002;
    static final long WRONG_CAPTCHA = 20003;
    static final long PHONE_TAKEN = 20004;
    static final long BAD_PARAM = 20005;
    static final long NOT_FOUND = 20006;
    static final long BAD_STATUS = 20007;
    static final long BAD_COUPON = 20008;
    static final long ALREADY_FAVORITE = 20009;
    static final long SLOT_TAKEN = 20010;
    static final long WRONG_ROLE = 20011;
    static final long ALREADY_COMMENTED = 20012;
    static final long UNKNOWN_PATH = 10404;
    static final long WRONG_METHOD = 10405;

    static final Map<Integer, String> STATUS_NAMES = new LinkedHashMap<>();
    static {
        STATUS_NAMES.put(1, "待支付");
        STATUS_NAMES.put(2, "已预约");
        STATUS_NAMES.put(3, "已完成");
        STATUS_NAMES.put(4, "退款申请中");
        STATUS_NAMES.put(6, "已退款");
    }

    /** Coach-list filter radius around lng/lat, in km. */
    static final double NEAR_KM = 50;

    /** An answer with a non-zero code. */
    static class ApiError extends RuntimeException {
        final long code;

        ApiError(long code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request: method, path with slashes collapsed, query and form fields, own address. */
    static class Req {
        String method;
        String path;
        Map<String, String> p = new LinkedHashMap<>();
        String base;   // e.g. http://127.0.0.1:8765/

        String get(String name) {
            return p.get(name);
        }

        String need(String name) {
            String v = p.get(name);
            if (v == null || v.isEmpty()) throw new ApiError(BAD_PARAM, "缺少参数" + name);
            return v;
        }

        int needInt(String name) {
            try {
                return Integer.parseInt(need(name).trim());
            } catch (NumberFormatException e) {
                throw new ApiError(BAD_PARAM, "参数错误:" + name);
            }
        }
    }

    interface SmsSender {
        void send(String phone, String code);
    }

    private final Store store;
    private final SmsSender sms;
    private final SecureRandom random = new SecureRandom();
    private final Upload upload;

    Api(Store store, SmsSender sms, Upload upload) {
        this.store = store;
        this.sms = sms;
        this.upload = upload;
    }

    Map<String, Object> handle(Req r) {
        try {
            return ok(dispatch(r), "success");
        } catch (ApiError e) {
            return envelope(e.code, e.getMessage(), null);
        }
    }

    /** The method each endpoint is called with. */
    static final Map<String, String> METHODS = new LinkedHashMap<>();
    static {
        String[] table = {
                "PUT /user/login", "POST /user/register", "POST /captcha/phone", "POST /user/password/reset",
                "POST /user/password/modify", "GET /user/info", "PUT /user/info/update", "PUT /coach/info/update",
                "POST /coach/image/upload", "POST /user/location/save", "GET /common/qiniu/token",
                "GET /common/rongcloud/user/token", "POST /common/rongcloud/user/info", "GET /image/banner/list",
                "GET /content/article/list", "GET /content/article/detail", "GET /coach/list", "GET /coach/detail",
                "GET /coach/comment/list", "POST /coach/comment/add", "POST /user/favorites/add",
                "PUT /user/favorites/cancel", "GET /user/favorites/list", "GET /coupons/list/my", "POST /trade/booking",
                "GET /trade/booking/list", "GET /trade/booking/detail", "POST /trade/booking/complete",
                "POST /trade/refund/application", "POST /trade/refund/confirm", "POST /trade/refund/cancel",
                "GET /location/district/level4", "GET /location/district/price", "POST /common/feedback"};
        for (String t : table) {
            METHODS.put(t.substring(t.indexOf(' ') + 1), t.substring(0, t.indexOf(' ')));
        }
    }

    private Object dispatch(Req r) {
        String method = METHODS.get(r.path);
        if (method == null) throw new ApiError(UNKNOWN_PATH, "接口不存在:" + r.path);
        if (!method.equals(r.method)) throw new ApiError(WRONG_METHOD, "接口不支持" + r.method + ",应为" + method);
        switch (r.path) {
            case "/user/login": return login(r);
            case "/user/register": return register(r);
            case "/captcha/phone": return captcha(r);
            case "/user/password/reset": return resetPassword(r);
            case "/user/password/modify": return modifyPassword(r);
            case "/user/info": return userInfo(r);
            case "/user/info/update": return updateUser(r);
            case "/coach/info/update": return updateCoach(r);
            case "/coach/image/upload": return coachImages(r);
            case "/user/location/save": return saveLocation(r);
            case "/common/qiniu/token": return qiniuToken(r);
            case "/common/rongcloud/user/token": return rongToken(r);
            case "/common/rongcloud/user/info": return rongUserInfo(r);
            case "/image/banner/list": return banners(r);
            case "/content/article/list": return articles(r);
            case "/content/article/detail": return article(r);
            case "/coach/list": return coachList(r);
            case "/coach/detail": return coachDetail(r);
            case "/coach/comment/list": return comments(r);
            case "/coach/comment/add": return addComment(r);
            case "/user/favorites/add": return addFavorite(r);
            case "/user/favorites/cancel": return cancelFavorite(r);
            case "/user/favorites/list": return favorites(r);
            case "/coupons/list/my": return coupons(r);
            case "/trade/booking": return booking(r);
            case "/trade/booking/list": return bookingList(r);
            case "/trade/booking/detail": return bookingDetail(r);
            case "/trade/booking/complete": return move(r, "complete");
            case "/trade/refund/application": return move(r, "application");
            case "/trade/refund/confirm": return move(r, "confirm");
            case "/trade/refund/cancel": return move(r, "cancel");
            case "/location/district/level4": return towns(r);
            case "/location/district/price": return districtPrice(r);
            case "/common/feedback": return feedback(r);
            default: throw new ApiError(UNKNOWN_PATH, "接口不存在:" + r.path);
        }
    }

    // ---------------------------------------------------------------- users

    private Object login(Req r) {
        Store.User u = store.userByPhone(r.need("phoneNum"));
        if (u == null) throw new ApiError(UNKNOWN_PHONE, "该手机号未注册");
        if (!u.password.equals(decrypt(r.need("password")))) throw new ApiError(WRONG_PASSWORD, "密码错误");
        u.token = newToken();
        return userData(u, r);
    }

    private Object register(Req r) {
        String phone = r.need("phoneNum");
        String password = decrypt(r.need("password"));
        String captcha = r.need("captcha");
        int role = r.needInt("role");
        if (role != 1 && role != 2) throw new ApiError(BAD_PARAM, "参数错误:role");
        if (store.userByPhone(phone) != null) throw new ApiError(PHONE_TAKEN, "该手机号已注册");
        useCaptcha(phone, captcha);
        Store.User u = new Store.User();
        u.id = store.newId();
        u.phoneNum = phone;
        u.password = password;
        u.role = role;
        u.nickname = phone.length() >= 4 ? "用户" + phone.substring(phone.length() - 4) : "用户" + u.id;
        if (role == 2) {
            u.coachInfo = new Store.CoachInfo();
            u.coachInfo.prices.add(price("COMMON", "普通陪练", 0));
            u.coachInfo.prices.add(price("HAS-CAR", "带车陪练", 0));
        }
        u.token = newToken();
        store.users.add(u);
        return userData(u, r);
    }

    private Object captcha(Req r) {
        String phone = decrypt(r.need("phoneNum"));
        r.need("type");
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        store.smsCodes.put(phone, code);
        sms.send(phone, code);
        return null;
    }

    private Object resetPassword(Req r) {
        String phone = r.need("phoneNum");
        Store.User u = store.userByPhone(phone);
        if (u == null) throw new ApiError(UNKNOWN_PHONE, "该手机号未注册");
        String password = decrypt(r.need("newPassword"));
        useCaptcha(phone, r.need("captcha"));
        u.password = password;
        return null;
    }

    private Object modifyPassword(Req r) {
        Store.User u = store.userByPhone(r.need("phoneNum"));
        if (u == null) throw new ApiError(UNKNOWN_PHONE, "该手机号未注册");
        String newPassword = decrypt(r.need("newPassword"));
        if (!u.password.equals(decrypt(r.need("oldPassword")))) throw new ApiError(WRONG_PASSWORD, "原密码错误");
        useCaptcha(u.phoneNum, r.need("captcha"));
        u.password = newPassword;
        return null;
    }

    private Object userInfo(Req r) {
        return userData(auth(r), r);
    }

    private Object updateUser(Req r) {
        Store.User u = auth(r);
        applyProfile(u, r);
        return null;
    }

    private Object updateCoach(Req r) {
        Store.User u = auth(r);
        if (u.role != 2 || u.coachInfo == null) throw new ApiError(WRONG_ROLE, "仅教练可修改教练资料");
        Store.CoachInfo c = u.coachInfo;
        // Checked before anything changes, so a bad form leaves the profile as it was.
        Integer seniority = r.get("seniority") == null ? null : parseInt(r.get("seniority"), "seniority");
        Map<String, Double> prices = new LinkedHashMap<>();
        for (int i = 0; r.get("prices[" + i + "].priceTypeCode") != null; i++) {
            prices.put(r.get("prices[" + i + "].priceTypeCode"), parseDouble(r.get("prices[" + i + "].price"), "price"));
        }
        // "sparringPrice" is the COMMON price, the one the coach list shows.
        if (r.get("sparringPrice") != null) prices.put("COMMON", parseDouble(r.get("sparringPrice"), "sparringPrice"));
        String badge = r.get("badge");
        if (badge != null) checkFile(badge);
        applyProfile(u, r);
        if (badge != null) {
            c.badge = badge;
            c.approvalStatus = 1;
        }
        if (seniority != null) c.seniority = seniority;
        for (Map.Entry<String, Double> e : prices.entrySet()) {
            Store.Price p = priceOf(u, e.getKey());
            if (p == null) {
                p = price(e.getKey(), e.getKey(), 0);
                c.prices.add(p);
            }
            p.price = e.getValue();
        }
        if (r.get("alipayAccount") != null) c.alipayAccount = r.get("alipayAccount");
        if (r.get("alipayPayee") != null) c.alipayPayee = r.get("alipayPayee");
        if (r.get("selfIntro") != null) c.selfIntro = r.get("selfIntro");
        if (r.get("address") != null) c.address = r.get("address");
        if (r.get("lng") != null) c.lng = r.get("lng");
        if (r.get("lat") != null) c.lat = r.get("lat");
        Store.District d = nearestDistrict(c.lng, c.lat);
        if (d != null) c.districtId = d.id;
        return null;
    }

    private void applyProfile(Store.User u, Req r) {
        String avatar = r.get("avatar");
        if (avatar != null) {
            checkFile(avatar);
            u.avatar = avatar;
        }
        if (r.get("wechatId") != null) u.wechatId = r.get("wechatId");
        if (r.get("gender") != null) u.gender = parseInt(r.get("gender"), "gender");
        if (r.get("nickname") != null) u.nickname = r.get("nickname");
    }

    private Object coachImages(Req r) {
        Store.User u = auth(r);
        if (u.role != 2 || u.coachInfo == null) throw new ApiError(WRONG_ROLE, "仅教练可上传场地和车辆照片");
        List<Store.Image> images = u.coachInfo.images;
        for (int i = 0; r.get("Images[" + i + "].publishName") != null; i++) {
            String key = r.get("Images[" + i + "].publishName");
            checkFile(key);
            int type = parseInt(r.need("Images[" + i + "].type"), "type");
            Store.Image image = null;
            String id = r.get("Images[" + i + "].id");
            if (id != null) {
                for (Store.Image im : images) {
                    if (String.valueOf(im.imgId).equals(id)) image = im;
                }
            }
            if (image == null) {
                image = new Store.Image();
                image.imgId = store.newId();
                images.add(image);
            }
            image.url = key;
            image.type = type;
        }
        // Site photos first, then car photos; /user/info answers them in their slots (see slots).
        images.sort(Comparator.comparingInt((Store.Image im) -> im.type).thenComparingInt(im -> im.imgId));
        return null;
    }

    private Object saveLocation(Req r) {
        Store.User u = auth(r);
        Store.Location l = new Store.Location();
        l.userId = u.id;
        l.lng = r.need("lng");
        l.lat = r.need("lat");
        l.createTime = System.currentTimeMillis();
        store.locations.add(l);
        u.lng = l.lng;
        u.lat = l.lat;
        return null;
    }

    // ---------------------------------------------------------------- outside services

    private Object qiniuToken(Req r) {
        Store.User u = auth(r);
        String prefix;
        switch (r.need("type")) {
            case "1": prefix = "site"; break;
            case "2": prefix = "car"; break;
            case "5": prefix = "avatar"; break;
            case "6": prefix = "badge"; break;
            default: throw new ApiError(BAD_PARAM, "参数错误:type");
        }
        String suffix = r.get("suffix") == null || r.get("suffix").isEmpty() ? "jpg" : r.get("suffix");
        String key = prefix + "/" + u.id + "/" + System.currentTimeMillis() + "-" + random.nextInt(100000) + "." + suffix;
        store.issuedKeys.put(key, u.id);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", encrypt(upload.makeToken(key)));
        data.put("publishName", key);
        return data;
    }

    private Object rongToken(Req r) {
        Store.User u = auth(r);
        if (u.rongToken == null) u.rongToken = "rc-" + u.id + "-" + newToken();
        return u.rongToken;
    }

    private Object rongUserInfo(Req r) {
        auth(r);
        Store.User target = store.userById(decrypt(r.need("targetId")));
        if (target == null) throw new ApiError(NOT_FOUND, "用户不存在");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userId", String.valueOf(target.id));
        data.put("nickname", target.nickname);
        data.put("avatar", url(r, target.avatar));
        return data;
    }

    // ---------------------------------------------------------------- content

    private Object banners(Req r) {
        int type = r.needInt("type");
        List<Object> list = new ArrayList<>();
        for (Store.Banner b : store.banners) {
            if (b.type != type) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", b.id);
            m.put("type", b.type);
            m.put("url", url(r, b.url));
            m.put("href", text(r, b.href));
            list.add(m);
        }
        return list;
    }

    private Object articles(Req r) {
        int type = r.needInt("type");
        List<Store.Article> all = new ArrayList<>();
        for (Store.Article a : store.articles) {
            if (a.type == type) all.add(a);
        }
        all.sort(Comparator.comparing((Store.Article a) -> a.publishTime).reversed());
        List<Object> list = new ArrayList<>();
        for (Store.Article a : page(all, r, 10)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", a.id);
            m.put("title", a.title);
            m.put("summary", a.summary);
            m.put("thumbnail", url(r, a.thumbnail));
            m.put("type", a.type);
            m.put("publishTime", a.publishTime);
            list.add(m);
        }
        return list;
    }

    private Object article(Req r) {
        String id = r.need("articleId");
        for (Store.Article a : store.articles) {
            if (String.valueOf(a.id).equals(id)) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", a.id);
                m.put("title", a.title);
                m.put("content", text(r, a.content));
                return m;
            }
        }
        throw new ApiError(NOT_FOUND, "文章不存在");
    }

    // ---------------------------------------------------------------- coaches

    private Object coachList(Req r) {
        String districtId = r.get("districtId");
        String name = r.get("name");
        String phone = r.get("phoneNum");
        Double lng = parseOrNull(r.get("lng"));
        Double lat = parseOrNull(r.get("lat"));
        Store.District district = districtId == null ? null : store.district(districtId);
        Store.City city = districtId == null ? null : store.city(districtId);
        List<Store.User> all = new ArrayList<>();
        for (Store.User u : store.users) {
            if (u.role != 2 || u.coachInfo == null) continue;
            // An id that names no district or city has no coaches (an empty one is no filter).
            if (district == null && city == null && districtId != null && !districtId.isEmpty()) continue;
            if (district != null && !district.id.equals(u.coachInfo.districtId)) continue;
            if (city != null && city != store.cityOf(u.coachInfo.districtId)) continue;
            if (district == null && city == null && lng != null && lat != null) {
                Double clng = parseOrNull(u.coachInfo.lng);
                Double clat = parseOrNull(u.coachInfo.lat);
                if (clng == null || clat == null || km(lng, lat, clng, clat) > NEAR_KM) continue;
            }
            if (name != null && !name.isEmpty() && !u.nickname.contains(name)) continue;
            if (phone != null && !phone.isEmpty() && !u.phoneNum.contains(phone)) continue;
            all.add(u);
        }
        Comparator<Store.User> byPrice = Comparator.comparingDouble(u -> commonPrice(u));
        if ("2".equals(r.get("orderBy"))) byPrice = byPrice.reversed();
        all.sort(byPrice.thenComparingInt(u -> u.id));
        List<Object> list = new ArrayList<>();
        for (Store.User u : page(all, r, 10)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", String.valueOf(u.id));
            m.put("avatar", url(r, u.avatar));
            m.put("name", u.nickname);
            m.put("gender", u.gender);
            m.put("phoneNum", u.phoneNum);
            m.put("selfIntro", u.coachInfo.selfIntro);
            m.put("sparringPrice", money(commonPrice(u)));
            m.put("seniority", String.valueOf(u.coachInfo.seniority));
            list.add(m);
        }
        return list;
    }

    private Object coachDetail(Req r) {
        Store.User c = store.coach(r.need("coachId"));
        if (c == null) throw new ApiError(NOT_FOUND, "教练不存在");
        String userId = r.get("userId");
        boolean favorite = false;
        for (Store.Favorite f : store.favorites) {
            if (f.coachId == c.id && String.valueOf(f.userId).equals(userId)) favorite = true;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", c.id);
        m.put("avatar", url(r, c.avatar));
        m.put("name", c.nickname);
        m.put("gender", c.gender);
        m.put("seniority", c.coachInfo.seniority);
        m.put("phoneNum", c.phoneNum);
        m.put("selfIntro", c.coachInfo.selfIntro);
        m.put("address", c.coachInfo.address);
        Double lng = parseOrNull(c.coachInfo.lng);
        Double lat = parseOrNull(c.coachInfo.lat);
        m.put("lng", lng == null ? 0 : lng);
        m.put("lat", lat == null ? 0 : lat);
        m.put("isFavorites", favorite ? 1 : 0);
        List<Object> prices = new ArrayList<>();
        for (Store.Price p : c.coachInfo.prices) {
            Map<String, Object> pm = new LinkedHashMap<>();
            pm.put("priceTypeCode", p.priceTypeCode);
            pm.put("priceTypeName", p.priceTypeName);
            pm.put("price", p.price);
            prices.add(pm);
        }
        m.put("prices", prices);
        m.put("images", images(r, c));
        return m;
    }

    private Object comments(Req r) {
        String coachId = r.need("coachId");
        List<Store.Comment> all = new ArrayList<>();
        for (Store.Comment c : store.comments) {
            if (String.valueOf(c.coachId).equals(coachId)) all.add(c);
        }
        all.sort(Comparator.comparingLong((Store.Comment c) -> c.createTime).reversed());
        List<Object> list = new ArrayList<>();
        for (Store.Comment c : page(all, r, 10)) {
            Store.User u = store.userById(String.valueOf(c.userId));
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", c.id);
            m.put("userId", c.userId);
            m.put("avatar", u == null ? "" : url(r, u.avatar));
            m.put("name", u == null ? "" : u.nickname);
            m.put("content", c.content);
            m.put("createTime", c.createTime);
            list.add(m);
        }
        return list;
    }

    private Object addComment(Req r) {
        Store.User u = auth(r);
        Store.Booking b = store.booking(r.need("bookingOrderId"));
        if (b == null || b.userId != u.id) throw new ApiError(NOT_FOUND, "订单不存在");
        if (!String.valueOf(b.coachId).equals(r.need("coachId"))) throw new ApiError(BAD_PARAM, "参数错误:coachId");
        if (b.status != 3) throw new ApiError(BAD_STATUS, "订单完成后才能评论");
        if (b.commentFlag == 1) throw new ApiError(ALREADY_COMMENTED, "该订单已评论");
        String content = r.get("content");
        if (content == null || content.trim().isEmpty()) throw new ApiError(BAD_PARAM, "评论内容不能为空");
        Store.Comment c = new Store.Comment();
        c.id = store.newId();
        c.coachId = b.coachId;
        c.userId = u.id;
        c.bookingOrderId = b.id;
        c.content = content;
        c.createTime = System.currentTimeMillis();
        store.comments.add(c);
        b.commentFlag = 1;
        return null;
    }

    // ---------------------------------------------------------------- favourites and coupons

    private Object addFavorite(Req r) {
        Store.User u = auth(r);
        Store.User c = store.coach(r.need("coachId"));
        if (c == null) throw new ApiError(NOT_FOUND, "教练不存在");
        for (Store.Favorite f : store.favorites) {
            if (f.userId == u.id && f.coachId == c.id) throw new ApiError(ALREADY_FAVORITE, "已收藏该教练");
        }
        Store.Favorite f = new Store.Favorite();
        f.id = store.newId();
        f.userId = u.id;
        f.coachId = c.id;
        f.createTime = System.currentTimeMillis();
        store.favorites.add(f);
        return null;
    }

    private Object cancelFavorite(Req r) {
        Store.User u = auth(r);
        List<String> ids = java.util.Arrays.asList(r.need("ids").split(","));
        boolean removed = false;
        for (Iterator<Store.Favorite> it = store.favorites.iterator(); it.hasNext(); ) {
            Store.Favorite f = it.next();
            if (f.userId == u.id && ids.contains(String.valueOf(f.coachId))) {
                it.remove();
                removed = true;
            }
        }
        if (!removed) throw new ApiError(NOT_FOUND, "未收藏该教练");
        return null;
    }

    private Object favorites(Req r) {
        Store.User u = auth(r);
        List<Store.Favorite> all = new ArrayList<>();
        for (Store.Favorite f : store.favorites) {
            if (f.userId == u.id && store.coach(String.valueOf(f.coachId)) != null) all.add(f);
        }
        all.sort(Comparator.comparingLong((Store.Favorite f) -> f.createTime).reversed());
        List<Object> list = new ArrayList<>();
        for (Store.Favorite f : page(all, r, 10)) {
            Store.User c = store.coach(String.valueOf(f.coachId));
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", f.id);
            m.put("coachId", c.id);
            m.put("avatar", url(r, c.avatar));
            m.put("name", c.nickname);
            m.put("gender", c.gender);
            m.put("phoneNum", c.phoneNum);
            m.put("seniority", String.valueOf(c.coachInfo.seniority));
            m.put("sparringPrice", money(commonPrice(c)));
            list.add(m);
        }
        return list;
    }

    private Object coupons(Req r) {
        Store.User u = auth(r);
        long now = System.currentTimeMillis();
        List<Store.Coupon> all = new ArrayList<>();
        for (Store.Coupon c : store.coupons) {
            if (c.userId == u.id) all.add(c);
        }
        // Usable coupons first: the booking screen looks at the first one only.
        all.sort(Comparator.comparingInt((Store.Coupon c) -> usable(c, now) ? 0 : 1).thenComparingInt(c -> c.id));
        List<Object> list = new ArrayList<>();
        for (Store.Coupon c : all) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", c.id);
            m.put("couponsId", c.couponsId);
            m.put("deductibleHour", c.deductibleHour);
            m.put("purchaseHour", c.purchaseHour);
            m.put("useStatus", c.useStatus);
            m.put("validTime", c.validTime);
            list.add(m);
        }
        return list;
    }

    private static boolean usable(Store.Coupon c, long now) {
        return c.useStatus == 1 && c.validTime > now;
    }

    // ---------------------------------------------------------------- bookings

    private Object booking(Req r) {
        Store.User u = auth(r);
        Store.User coach = store.coach(r.need("coachId"));
        if (coach == null) throw new ApiError(NOT_FOUND, "教练不存在");
        if (coach.id == u.id) throw new ApiError(WRONG_ROLE, "不能预约自己");
        String priceTypeCode = r.need("priceTypeCode");
        if (priceOf(coach, priceTypeCode) == null) throw new ApiError(BAD_PARAM, "参数错误:priceTypeCode");
        double price = parseDouble(r.need("price"), "price");
        int paymentWay = r.needInt("paymentWay");
        if (paymentWay != 1 && paymentWay != 2) throw new ApiError(BAD_PARAM, "参数错误:paymentWay");

        List<Store.Booking> orders = new ArrayList<>();
        int hours = 0;
        for (int i = 0; r.get("detail[" + i + "].bookingDate") != null; i++) {
            Store.Booking b = new Store.Booking();
            b.bookingDate = r.get("detail[" + i + "].bookingDate");
            try {
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
                f.setLenient(false);
                f.parse(b.bookingDate);
            } catch (ParseException e) {
                throw new ApiError(BAD_PARAM, "参数错误:bookingDate");
            }
            b.startTime = parseInt(r.need("detail[" + i + "].startTime"), "startTime");
            b.endTime = parseInt(r.need("detail[" + i + "].endTime"), "endTime");
            if (b.startTime < 0 || b.endTime > 24 || b.endTime <= b.startTime) {
                throw new ApiError(BAD_PARAM, "预约时间错误");
            }
            for (Store.Booking o : store.bookings) {
                boolean active = o.status == 1 || o.status == 2 || o.status == 4;
                if (active && o.coachId == coach.id && o.bookingDate.equals(b.bookingDate)
                        && o.startTime < b.endTime && b.startTime < o.endTime) {
                    throw new ApiError(SLOT_TAKEN, b.bookingDate + " " + b.startTime + "-" + b.endTime + "点已被预约");
                }
            }
            for (Store.Booking o : orders) {
                if (o.bookingDate.equals(b.bookingDate) && o.startTime < b.endTime && b.startTime < o.endTime) {
                    throw new ApiError(BAD_PARAM, "预约时间重叠");
                }
            }
            hours += b.endTime - b.startTime;
            orders.add(b);
        }
        if (orders.isEmpty()) throw new ApiError(BAD_PARAM, "请选择预约时间");

        Store.Coupon coupon = null;
        String couponId = r.get("couponId");
        if (couponId != null) {
            for (Store.Coupon c : store.coupons) {
                if (c.userId == u.id && c.couponsId.equals(couponId)) coupon = c;
            }
            if (coupon == null || !usable(coupon, System.currentTimeMillis()) || hours < coupon.purchaseHour) {
                throw new ApiError(BAD_COUPON, "优惠券不可用");
            }
        }

        long now = System.currentTimeMillis();
        String tradeNo = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date(now));
        int freeHours = coupon == null ? 0 : coupon.deductibleHour;
        double total = 0;
        List<String> orderNums = new ArrayList<>();
        for (Store.Booking b : orders) {
            b.id = store.newId();
            b.orderNum = tradeNo + b.id;
            b.userId = u.id;
            b.coachId = coach.id;
            b.priceTypeCode = priceTypeCode;
            b.price = price;
            int h = b.endTime - b.startTime;
            int free = Math.min(h, freeHours);
            freeHours -= free;
            b.amount = (h - free) * price;
            b.status = 1;
            b.paymentWay = paymentWay;
            b.couponId = coupon == null ? null : coupon.couponsId;
            b.createTime = now;
            store.bookings.add(b);
            total += b.amount;
            orderNums.add(b.orderNum);
        }
        if (coupon != null) coupon.useStatus = 2;

        String outTradeNo = orders.get(0).orderNum;
        String amount = String.format(Locale.ROOT, "%.2f", total);
        if (paymentWay == 2) {
            String biz = "{\"out_trade_no\":\"" + outTradeNo + "\",\"total_amount\":\"" + amount
                    + "\",\"subject\":\"陪练预约-" + coach.nickname + "\",\"body\":\"" + String.join(",", orderNums) + "\"}";
            String unsigned = "app_id=ldc-stub&biz_content=" + biz + "&charset=utf-8&method=alipay.trade.app.pay"
                    + "&timestamp=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(now)) + "&version=1.0";
            // Alipay's RSA2 "sign" is an RSA signature made with the merchant's private key and
            // base64-encoded. Here it is only the hex SHA-256 of the unsigned string, so no real
            // payment gateway would accept this order string.
            return unsigned + "&sign_type=RSA2&sign=" + hex(digest("SHA-256", unsigned));
        }
        Map<String, String> wx = new LinkedHashMap<>();
        wx.put("appid", "wx-ldc-stub");
        wx.put("partnerid", "ldc-stub");
        wx.put("prepayid", "wx" + outTradeNo);
        wx.put("noncestr", newToken().substring(0, 16));
        wx.put("timestamp", String.valueOf(now / 1000));
        wx.put("package", "Sign=WXPay");
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : wx.entrySet()) s.append(e.getKey()).append('=').append(e.getValue()).append('&');
        // WeChat Pay signs with an MD5 over the parameters sorted by name, with the merchant's API
        // key appended. Here the MD5 is taken over the fields in insertion order plus
        // "total=<amount>", with no key, so the result only looks like a WeChat Pay sign.
        wx.put("sign", hex(digest("MD5", s + "total=" + amount)).toUpperCase(Locale.ROOT));
        return StubServer.GSON.toJson(wx);
    }

    private Object bookingList(Req r) {
        Store.User u = auth(r);
        List<Store.Booking> all = new ArrayList<>();
        for (Store.Booking b : store.bookings) {
            if (b.userId == u.id || b.coachId == u.id) all.add(b);
        }
        all.sort(Comparator.comparingLong((Store.Booking b) -> b.createTime).reversed().thenComparing(b -> -b.id));
        List<Object> list = new ArrayList<>();
        for (Store.Booking b : page(all, r, 10)) {
            Store.User other = counterpart(u, b);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", b.id);
            m.put("orderNum", b.orderNum);
            m.put("avatar", other == null ? "" : url(r, other.avatar));
            m.put("nickname", other == null ? "" : other.nickname);
            m.put("phoneNum", other == null ? "" : other.phoneNum);
            m.put("startTime", String.format(Locale.ROOT, "%s %02d:00", b.bookingDate, b.startTime));
            // Shown by the app as "￥<amount>/h", so this is the hourly price.
            m.put("amount", money(b.price));
            m.put("status", b.status);
            m.put("statusName", statusName(b.status));
            list.add(m);
        }
        return list;
    }

    private Object bookingDetail(Req r) {
        Store.User u = auth(r);
        Store.Booking b = store.booking(r.need("bookingOrderId"));
        if (b == null || (b.userId != u.id && b.coachId != u.id)) throw new ApiError(NOT_FOUND, "订单不存在");
        Store.User other = counterpart(u, b);
        Store.User coach = store.userById(String.valueOf(b.coachId));
        Store.Price p = coach == null ? null : priceOf(coach, b.priceTypeCode);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", b.id);
        m.put("orderNum", b.orderNum);
        m.put("avatar", other == null ? "" : url(r, other.avatar));
        m.put("nickname", other == null ? "" : other.nickname);
        m.put("gender", other == null ? 0 : other.gender);
        m.put("phoneNum", other == null ? "" : other.phoneNum);
        m.put("bookingDate", b.bookingDate);
        m.put("startTime", b.startTime);
        m.put("endTime", b.endTime);
        m.put("priceType", p == null ? b.priceTypeCode : p.priceTypeName);
        m.put("price", money(b.price));
        m.put("amount", money(b.amount));
        m.put("status", b.status);
        m.put("statusName", statusName(b.status));
        m.put("commentFlag", b.commentFlag);
        m.put("bookingObectId", String.valueOf(other == null ? 0 : other.id));
        return m;
    }

    /** complete / refund application / refund confirm / refund cancel. */
    private Object move(Req r, String action) {
        Store.User u = auth(r);
        Store.Booking b = store.booking(r.need("bookingOrderId"));
        if (b == null || (b.userId != u.id && b.coachId != u.id)) throw new ApiError(NOT_FOUND, "订单不存在");
        boolean student = b.userId == u.id;
        switch (action) {
            case "complete":
                if (!student) throw new ApiError(WRONG_ROLE, "只有学员可以确认订单");
                need(b, 2);
                b.status = 3;
                break;
            case "application":
                if (!student) throw new ApiError(WRONG_ROLE, "只有学员可以申请退款");
                need(b, 2);
                b.status = 4;
                break;
            case "confirm":
                if (student) throw new ApiError(WRONG_ROLE, "只有教练可以确认退款");
                if (b.status != 2 && b.status != 4) need(b, 4);
                b.status = 6;
                break;
            default:
                need(b, 4);
                b.status = 2;
        }
        return null;
    }

    private static void need(Store.Booking b, int status) {
        if (b.status != status) {
            throw new ApiError(BAD_STATUS, "订单状态为" + statusName(b.status) + ",不能进行此操作");
        }
    }

    private Store.User counterpart(Store.User u, Store.Booking b) {
        return store.userById(String.valueOf(b.userId == u.id ? b.coachId : b.userId));
    }

    static String statusName(int status) {
        String n = STATUS_NAMES.get(status);
        return n == null ? "未知" : n;
    }

    // ---------------------------------------------------------------- places and feedback

    private Object towns(Req r) {
        Store.District d = store.district(r.need("districtId"));
        List<Object> list = new ArrayList<>();
        if (d == null) return list;
        for (Store.Town t : d.towns) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", t.id);
            m.put("shortName", t.shortName);
            m.put("lat", t.lat);
            m.put("lng", t.lng);
            list.add(m);
        }
        return list;
    }

    private Object districtPrice(Req r) {
        String id = r.get("districtId");
        Store.City c = id == null ? null : store.city(id);
        if (c == null && id != null) c = store.cityOf(id);
        if (c == null || c.price == null) throw new ApiError(-1, "该地区暂未开通自主报名");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("price", c.price);
        m.put("cgsLink", text(r, c.cgsLink));
        m.put("districtName", c.name);
        return m;
    }

    private Object feedback(Req r) {
        String opinion = r.get("opinion");
        if (opinion == null || opinion.trim().isEmpty()) throw new ApiError(BAD_PARAM, "反馈内容不能为空");
        Store.Feedback f = new Store.Feedback();
        f.userId = r.get("userId");
        f.clientVersion = r.get("clientVersion");
        f.apiVersion = r.get("apiVersion");
        f.clientOsVersion = r.get("clientOsVersion");
        f.opinion = opinion;
        f.createTime = System.currentTimeMillis();
        store.feedbacks.add(f);
        return null;
    }

    // ---------------------------------------------------------------- helpers

    private Store.User auth(Req r) {
        Store.User u = store.userById(r.get("userId"));
        String token = r.get("token");
        if (u == null || u.token == null || !u.token.equals(token)) {
            throw new ApiError(TOKEN_EXPIRED, "登录已失效,请重新登录");
        }
        return u;
    }

    private void useCaptcha(String phone, String captcha) {
        String code = store.smsCodes.get(phone);
        if (code == null || !code.equals(captcha)) throw new ApiError(WRONG_CAPTCHA, "验证码错误");
        store.smsCodes.remove(phone);
    }

    private void checkFile(String key) {
        if (!store.files.containsKey(key)) throw new ApiError(BAD_PARAM, "图片未上传:" + key);
    }

    private Map<String, Object> userData(Store.User u, Req r) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userId", String.valueOf(u.id));
        m.put("phoneNum", u.phoneNum);
        m.put("wechatId", u.wechatId);
        m.put("nickname", u.nickname);
        m.put("avatar", url(r, u.avatar));
        m.put("gender", u.gender);
        m.put("role", u.role);
        m.put("token", u.token);
        if (u.coachInfo != null) {
            Store.CoachInfo c = u.coachInfo;
            Map<String, Object> ci = new LinkedHashMap<>();
            ci.put("selfIntro", c.selfIntro);
            ci.put("address", c.address);
            ci.put("lng", c.lng);
            ci.put("lat", c.lat);
            ci.put("seniority", c.seniority);
            ci.put("badge", url(r, c.badge));
            ci.put("alipayAccount", c.alipayAccount);
            ci.put("alipayPayee", c.alipayPayee);
            ci.put("approvalStatus", c.approvalStatus);
            List<Object> prices = new ArrayList<>();
            for (Store.Price p : c.prices) {
                Map<String, Object> pm = new LinkedHashMap<>();
                pm.put("priceTypeCode", p.priceTypeCode);
                pm.put("priceTypeName", p.priceTypeName);
                pm.put("price", money(p.price));
                prices.add(pm);
            }
            ci.put("prices", prices);
            ci.put("images", slots(r, u));
            m.put("coachInfo", ci);
        }
        return m;
    }

    private List<Object> images(Req r, Store.User c) {
        List<Object> list = new ArrayList<>();
        for (Store.Image i : c.coachInfo.images) {
            Map<String, Object> im = new LinkedHashMap<>();
            im.put("imgId", i.imgId);
            im.put("type", i.type);
            im.put("url", url(r, i.url));
            list.add(im);
        }
        return list;
    }

    /** The four photo slots as SiteModels reads them: 0-1 site, 2-3 car; an empty entry where there is no photo. */
    private List<Object> slots(Req r, Store.User c) {
        List<Object> all = images(r, c);
        List<Object> list = new ArrayList<>();
        for (int type = 1; type <= 2; type++) {
            for (int i = 0; i < all.size(); i++) {
                if (c.coachInfo.images.get(i).type == type && list.size() < 2 * type) list.add(all.get(i));
            }
            while (list.size() < 2 * type) list.add(new LinkedHashMap<>());
        }
        return list;
    }

    private static Store.Price price(String code, String name, double value) {
        Store.Price p = new Store.Price();
        p.priceTypeCode = code;
        p.priceTypeName = name;
        p.price = value;
        return p;
    }

    private static Store.Price priceOf(Store.User coach, String code) {
        for (Store.Price p : coach.coachInfo.prices) {
            if (p.priceTypeCode.equals(code)) return p;
        }
        return null;
    }

    private static double commonPrice(Store.User coach) {
        Store.Price p = priceOf(coach, "COMMON");
        if (p == null && !coach.coachInfo.prices.isEmpty()) p = coach.coachInfo.prices.get(0);
        return p == null ? 0 : p.price;
    }

    private Store.District nearestDistrict(String lngText, String latText) {
        Double lng = parseOrNull(lngText);
        Double lat = parseOrNull(latText);
        if (lng == null || lat == null) return null;
        Store.District best = null;
        double bestKm = NEAR_KM;
        for (Store.City c : store.cities) {
            for (Store.District d : c.districts) {
                for (Store.Town t : d.towns) {
                    Double tl = parseOrNull(t.lng);
                    Double ta = parseOrNull(t.lat);
                    if (tl == null || ta == null) continue;
                    double k = km(lng, lat, tl, ta);
                    if (k < bestKm) {
                        bestKm = k;
                        best = d;
                    }
                }
            }
        }
        return best;
    }

    static double km(double lng1, double lat1, double lng2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static <T> List<T> page(List<T> all, Req r, int defaultSize) {
        int pageNum = 1;
        int size = defaultSize;
        try {
            if (r.get("pageNum") != null) pageNum = Math.max(1, Integer.parseInt(r.get("pageNum").trim()));
            if (r.get("pagesize") != null) size = Math.max(1, Integer.parseInt(r.get("pagesize").trim()));
        } catch (NumberFormatException e) {
            throw new ApiError(BAD_PARAM, "参数错误:pageNum/pagesize");
        }
        int from = (pageNum - 1) * size;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static String url(Req r, String keyOrUrl) {
        if (keyOrUrl == null || keyOrUrl.isEmpty()) return "";
        if (keyOrUrl.startsWith("http://") || keyOrUrl.startsWith("https://")) return keyOrUrl;
        return r.base + "file/" + keyOrUrl;
    }

    static String text(Req r, String s) {
        return s == null ? "" : s.replace("{base}", r.base);
    }

    static String money(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    private static int parseInt(String s, String name) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            throw new ApiError(BAD_PARAM, "参数错误:" + name);
        }
    }

    private static double parseDouble(String s, String name) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            throw new ApiError(BAD_PARAM, "参数错误:" + name);
        }
    }

    private static Double parseOrNull(String s) {
        try {
            return s == null || s.trim().isEmpty() ? null : Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String decrypt(String s) {
        try {
            return AES.getInstance().decrypt(s);
        } catch (Exception e) {
            throw new ApiError(BAD_PARAM, "参数解密失败");
        }
    }

    private static String encrypt(String s) {
        try {
            return AES.getInstance().encrypt(s);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return hex(b);
    }

    static byte[] digest(String algorithm, String s) {
        try {
            return MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format(Locale.ROOT, "%02x", x));
        return s.toString();
    }

    static Map<String, Object> ok(Object data, String message) {
        return envelope(0, message, data);
    }

    static Map<String, Object> envelope(long code, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        m.put("data", data);
        return m;
    }
}
