/*
 * Stand-in for the data store behind the app's own API server (see StubServer). Holds users,
 * coaches, SMS codes, favourites, comments, coupons, bookings, articles, banners, districts and
 * uploaded files in memory. It starts from one seed file, stubs/server/seed.json, whose shape is
 * the Seed class below. Image fields in the seed are keys of uploaded files (the "files" map holds
 * the seed's own pictures as Base64); "{base}" in any text stands for the server's address.
 */
package server;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Store {

    static class User {
        int id;
        String phoneNum;
        String password;
        int role;               // 1 student, 2 coach
        String nickname = "";
        String avatar = "";     // file key or absolute URL
        int gender = 1;         // 1 male, 0 female
        String wechatId = "";
        String token;           // last login token
        String rongToken;
        CoachInfo coachInfo;    // role 2 only
        String lng;             // last reported location
        String lat;
    }

    static class CoachInfo {
        String selfIntro = "";
        String address = "";
        String lng = "";
        String lat = "";
        int seniority;
        String badge = "";
        String alipayAccount = "";
        String alipayPayee = "";
        int approvalStatus = 1;  // 1 pending, 2 approved, 3 rejected
        String districtId = "";
        List<Price> prices = new ArrayList<>();
        List<Image> images = new ArrayList<>();
    }

    static class Price {
        String priceTypeCode;
        String priceTypeName;
        double price;
    }

    static class Image {
        int imgId;
        String url;   // file key
        int type;     // 1 site, 2 car
    }

    static class Comment {
        int id;
        int coachId;
        int userId;
        int bookingOrderId;
        String content;
        long createTime;
    }

    static class Favorite {
        int id;
        int userId;
        int coachId;
        long createTime;
    }

    static class Coupon {
        int id;
        int userId;
        String couponsId;
        int deductibleHour;
        int purchaseHour;
        int useStatus;      // 1 usable, 2 used
        long validTime;     // ms
    }

    static class Booking {
        int id;
        String orderNum;
        int userId;
        int coachId;
        String bookingDate;  // yyyy-MM-dd
        int startTime;       // hour 0-23
        int endTime;         // hour 1-24
        String priceTypeCode;
        double price;        // per hour
        double amount;       // to pay for this order after any coupon
        int status;          // see Api.STATUS_NAMES
        int commentFlag;
        int paymentWay;
        String couponId;
        long createTime;
    }

    static class Article {
        int id;
        int type;
        String title;
        String summary;
        String thumbnail;
        String publishTime;
        String content;
    }

    static class Banner {
        int id;
        int type;
        String url;
        String href;
    }

    static class City {
        String id;
        String name;
        String price;     // null = self-registration not open here
        String cgsLink;
        List<District> districts = new ArrayList<>();
    }

    static class District {
        String id;
        String name;
        List<Town> towns = new ArrayList<>();
    }

    static class Town {
        int id;
        String shortName;
        String lat;
        String lng;
    }

    static class Feedback {
        String userId;
        String clientVersion;
        String apiVersion;
        String clientOsVersion;
        String opinion;
        long createTime;
    }

    static class Location {
        int userId;
        String lng;
        String lat;
        long createTime;
    }

    /** The seed file's shape. */
    static class Seed {
        List<User> users = new ArrayList<>();
        List<Comment> comments = new ArrayList<>();
        List<Favorite> favorites = new ArrayList<>();
        List<Coupon> coupons = new ArrayList<>();
        List<Booking> bookings = new ArrayList<>();
        List<Article> articles = new ArrayList<>();
        List<Banner> banners = new ArrayList<>();
        List<City> cities = new ArrayList<>();
        Map<String, String> files = new LinkedHashMap<>();
    }

    final List<User> users;
    final List<Comment> comments;
    final List<Favorite> favorites;
    final List<Coupon> coupons;
    final List<Booking> bookings;
    final List<Article> articles;
    final List<Banner> banners;
    final List<City> cities;
    final Map<String, byte[]> files = new LinkedHashMap<>();
    final List<Feedback> feedbacks = new ArrayList<>();
    final List<Location> locations = new ArrayList<>();
    /** phone → last code sent and not yet used. */
    final Map<String, String> smsCodes = new LinkedHashMap<>();
    /** upload key → user id, for keys handed out with an upload token. */
    final Map<String, Integer> issuedKeys = new LinkedHashMap<>();
    private int nextId;

    Store(Seed seed) {
        users = seed.users;
        comments = seed.comments;
        favorites = seed.favorites;
        coupons = seed.coupons;
        bookings = seed.bookings;
        articles = seed.articles;
        banners = seed.banners;
        cities = seed.cities;
        for (Map.Entry<String, String> e : seed.files.entrySet()) {
            files.put(e.getKey(), Base64.getDecoder().decode(e.getValue()));
        }
        int max = 1000;
        for (User u : users) {
            max = Math.max(max, u.id);
            if (u.coachInfo != null) {
                for (Image i : u.coachInfo.images) max = Math.max(max, i.imgId);
            }
        }
        for (Comment c : comments) max = Math.max(max, c.id);
        for (Coupon c : coupons) max = Math.max(max, c.id);
        for (Booking b : bookings) max = Math.max(max, b.id);
        for (Favorite f : favorites) max = Math.max(max, f.id);
        nextId = max + 1;
    }

    static Store load(Path seedFile) throws IOException {
        try (Reader r = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            return new Store(new Gson().fromJson(r, Seed.class));
        }
    }

    int newId() {
        return nextId++;
    }

    User userById(String id) {
        for (User u : users) {
            if (String.valueOf(u.id).equals(id)) return u;
        }
        return null;
    }

    User userByPhone(String phone) {
        for (User u : users) {
            if (u.phoneNum.equals(phone)) return u;
        }
        return null;
    }

    User coach(String id) {
        User u = userById(id);
        return u != null && u.role == 2 && u.coachInfo != null ? u : null;
    }

    Booking booking(String id) {
        for (Booking b : bookings) {
            if (String.valueOf(b.id).equals(id)) return b;
        }
        return null;
    }

    City city(String id) {
        for (City c : cities) {
            if (c.id.equals(id)) return c;
        }
        return null;
    }

    District district(String id) {
        for (City c : cities) {
            for (District d : c.districts) {
                if (d.id.equals(id)) return d;
            }
        }
        return null;
    }

    City cityOf(String districtId) {
        for (City c : cities) {
            for (District d : c.districts) {
                if (d.id.equals(districtId)) return c;
            }
        }
        return null;
    }
}
