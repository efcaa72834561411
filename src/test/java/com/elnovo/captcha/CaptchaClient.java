/*
 * Acts as an HTTP client for the tests. Each instance has its own cookie jar, so its calls share
 * one server session. post sends form data to /captcha/{path} and parses the JSON reply. encrypt
 * builds the encrypted answer a check call expects, and png decodes images from the Base64 text in
 * responses.
 */
package com.elnovo.captcha;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.StringJoiner;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * A browser-like client: keeps the session cookie, posts form parameters and encrypts answers as
 * the README tells a client to.
 */
class CaptchaClient {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * The CookieManager stores the session cookie from the first response and sends it back on
     * later calls.
     */
    private final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

    private final String base;

    CaptchaClient(int port) {
        this.base = "http://localhost:" + port + "/captcha/";
    }

    /**
     * Posts name/value pairs to /captcha/{path} and returns the whole response body.
     */
    JsonNode post(String path, String... params) throws Exception {
        StringJoiner form = new StringJoiner("&");
        // params alternate name, value, so an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < params.length; i += 2) {
            // Only values are URL-encoded, so parameter names must be plain.
            form.add(params[i] + "=" + URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
        }
        HttpRequest request = HttpRequest.newBuilder(URI.create(base + path))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form.toString()))
                .build();
        // The body is parsed whatever the HTTP status, so errors show up as the reply's "code"
        // field.
        return MAPPER.readTree(http.send(request, HttpResponse.BodyHandlers.ofString()).body());
    }

    /**
     * Uses the same AES/ECB/PKCS5Padding and UTF-8 key bytes as AESUtil, so the server can decrypt
     * with the secretKey it issued.
     */
    static String encrypt(String answer, String secretKey) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(answer.getBytes(StandardCharsets.UTF_8)));
    }

    static BufferedImage png(JsonNode base64) throws Exception {
        return ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(base64.asText())));
    }
}
