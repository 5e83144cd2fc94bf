/*
 * Stand-in for the Qiniu upload host (Zone.zone0 in QiNiuUtil; point the app at this server with
 * -Dldc.uploadHost=http://127.0.0.1:<port>). It takes what qiniu-android-sdk 7.2.3 sends:
 *   - form upload (files up to putThreshhold, 512 KiB in QiNiuUtil): multipart POST to the host's
 *     root with fields token, key, file (and crc32 when asked);
 *   - resumable upload (larger files): POST /mkblk/<blockSize>, /bput/<ctx>/<offset>,
 *     /mkfile/<size>/key/<base64 key>/..., each with header "Authorization: UpToken <token>".
 * Answers are JSON with an X-Reqid header as the SDK expects: {"key","hash"} on success,
 * {"error"} otherwise. Upload tokens have Qiniu's shape "<ak>:<sign>:<base64 policy>" where the
 * policy names the one key the token may write ("scope":"ldc:<key>") and a deadline. Files are
 * kept in the Store and served back by StubServer at /file/<key>.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Imitates the Qiniu upload host in memory: form() and the mkblk, bput and mkfile sequence check a
 * token made by makeToken, then put the bytes in store.files and answer with the key and its etag.
 * Unlike Qiniu, which checks tokens against the account's secret key, tokens here are signed with
 * a secret drawn at random for each Upload, so a token from another instance fails as "bad token".
 */
class Upload {

    static final String ACCESS_KEY = "ldc-stub";
    static final String BUCKET = "ldc";
    static final long TOKEN_SECONDS = 3600;

    /** An answer to the SDK: HTTP status and JSON body. */
    static class Result {
        final int status;
        final Map<String, Object> body;

        Result(int status, Map<String, Object> body) {
            this.status = status;
            this.body = body;
        }
    }

    private static class UploadError extends RuntimeException {
        final int status;

        UploadError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final Store store;
    private final byte[] secret = new byte[20];
    private final SecureRandom random = new SecureRandom();
    /** ctx → bytes of one block received so far (resumable upload). */
    private final Map<String, ByteArrayOutputStream> blocks = new LinkedHashMap<>();

    Upload(Store store) {
        this.store = store;
        random.nextBytes(secret);
    }

    String makeToken(String key) {
        long deadline = System.currentTimeMillis() / 1000 + TOKEN_SECONDS;
        Map<String, Object> policy = new LinkedHashMap<>();
        policy.put("scope", BUCKET + ":" + key);
        policy.put("deadline", deadline);
        String encoded = b64(StubServer.GSON.toJson(policy).getBytes(StandardCharsets.UTF_8));
        return ACCESS_KEY + ":" + sign(encoded) + ":" + encoded;
    }

    /** The key a valid token allows; throws for a bad or expired token. */
    private String keyOf(String token) {
        String[] parts = token == null ? new String[0] : token.split(":");
        if (parts.length != 3 || !ACCESS_KEY.equals(parts[0]) || !sign(parts[2]).equals(parts[1])) {
            throw new UploadError(401, "bad token");
        }
        Map<?, ?> policy;
        try {
            policy = StubServer.GSON.fromJson(new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8), Map.class);
        } catch (RuntimeException e) {
            throw new UploadError(401, "bad token");
        }
        if (((Number) policy.get("deadline")).longValue() < System.currentTimeMillis() / 1000) {
            throw new UploadError(401, "expired token");
        }
        String scope = (String) policy.get("scope");
        return scope.substring(scope.indexOf(':') + 1);
    }

    Result form(Map<String, byte[]> fields) {
        try {
            String key = keyOf(text(fields.get("token")));
            byte[] file = fields.get("file");
            if (file == null) throw new UploadError(400, "file is empty");
            String posted = fields.containsKey("key") ? text(fields.get("key")) : key;
            if (!key.equals(posted)) throw new UploadError(403, "key doesn't match with scope");
            if (fields.containsKey("crc32")) {
                CRC32 crc = new CRC32();
                crc.update(file);
                if (crc.getValue() != Long.parseLong(text(fields.get("crc32")))) throw new UploadError(406, "crc32 not match");
            }
            return keep(key, file);
        } catch (UploadError e) {
            return error(e);
        }
    }

    /**
     * Unlike Qiniu, which takes the block size from the mkblk URL, this stub never receives it, so
     * a block is not checked against a declared size.
     */
    Result mkblk(String authorization, byte[] chunk) {
        try {
            keyOf(upToken(authorization));
            String ctx = "ctx-" + Api.hex(Api.digest("SHA-1", random.nextLong() + ":" + System.nanoTime()));
            ByteArrayOutputStream block = new ByteArrayOutputStream();
            block.write(chunk, 0, chunk.length);
            blocks.put(ctx, block);
            return chunkAnswer(ctx, chunk, block.size());
        } catch (UploadError e) {
            return error(e);
        }
    }

    Result bput(String authorization, String ctx, long offset, byte[] chunk) {
        try {
            keyOf(upToken(authorization));
            ByteArrayOutputStream block = blocks.get(ctx);
            if (block == null) throw new UploadError(701, "invalid ctx");
            if (block.size() != offset) throw new UploadError(701, "bad offset");
            block.write(chunk, 0, chunk.length);
            return chunkAnswer(ctx, chunk, block.size());
        } catch (UploadError e) {
            return error(e);
        }
    }

    /** path is what follows /mkfile/: "<size>/key/<base64 key>[/mimeType/..][/x:..]". */
    Result mkfile(String authorization, String path, byte[] body) {
        try {
            String key = keyOf(upToken(authorization));
            String[] segments = path.split("/");
            long size = Long.parseLong(segments[0]);
            String posted = key;
            // Only the key segment is read here; a mimeType segment is skipped, whereas Qiniu
            // stores that type with the file.
            for (int i = 1; i + 1 < segments.length; i += 2) {
                if (segments[i].equals("key")) {
                    posted = new String(Base64.getUrlDecoder().decode(segments[i + 1]), StandardCharsets.UTF_8);
                }
            }
            if (!key.equals(posted)) throw new UploadError(403, "key doesn't match with scope");
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            for (String ctx : new String(body, StandardCharsets.UTF_8).split(",")) {
                ByteArrayOutputStream block = blocks.remove(ctx.trim());
                if (block == null) throw new UploadError(701, "invalid ctx");
                block.writeTo(file);
            }
            if (file.size() != size) throw new UploadError(400, "file size mismatch");
            return keep(key, file.toByteArray());
        } catch (UploadError e) {
            return error(e);
        } catch (java.io.IOException | RuntimeException e) {
            return error(new UploadError(400, "bad mkfile request"));
        }
    }

    private Result keep(String key, byte[] data) {
        store.files.put(key, data);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("key", key);
        body.put("hash", etag(data));
        return new Result(200, body);
    }

    private Result chunkAnswer(String ctx, byte[] chunk, int offset) {
        CRC32 crc = new CRC32();
        crc.update(chunk);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("ctx", ctx);
        body.put("checksum", b64(Api.digest("SHA-1", ctx)));
        body.put("crc32", crc.getValue());
        body.put("offset", offset);
        // Qiniu names here the host for the following chunk requests; this stub always sends an
        // empty string.
        body.put("host", "");
        return new Result(200, body);
    }

    private static Result error(UploadError e) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("error", e.getMessage());
        return new Result(e.status, body);
    }

    private static String upToken(String authorization) {
        if (authorization == null || !authorization.startsWith("UpToken ")) throw new UploadError(401, "bad token");
        return authorization.substring("UpToken ".length()).trim();
    }

    private String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret, "HmacSHA1"));
            return b64(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Qiniu's etag: 0x16 + SHA-1 for one 4 MiB block, else 0x96 + SHA-1 of the block SHA-1s. */
    static String etag(byte[] data) {
        try {
            int block = 4 * 1024 * 1024;
            MessageDigest all = MessageDigest.getInstance("SHA-1");
            int n = Math.max(1, (data.length + block - 1) / block);
            byte[] last = null;
            for (int i = 0; i < n; i++) {
                MessageDigest one = MessageDigest.getInstance("SHA-1");
                one.update(data, i * block, Math.min(block, data.length - i * block));
                last = one.digest();
                all.update(last);
            }
            byte[] sha = n == 1 ? last : all.digest();
            byte[] out = new byte[21];
            out[0] = (byte) (n == 1 ? 0x16 : 0x96);
            System.arraycopy(sha, 0, out, 1, 20);
            return b64(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(byte[] b) {
        return Base64.getUrlEncoder().encodeToString(b);
    }

    private static String text(byte[] b) {
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }
}
