/*
 * Stand-in for the app's shop server, the backend behind HttpApi, which cannot be had here. A small
 * in-memory HTTP server (JDK com.sun.net.httpserver, Jackson, the app's com.enmeds.model classes)
 * seeded from shop-seed.json: accounts and login tokens, addresses, shops and products page by page,
 * search, orders with their priced lines and status changes, and images stored per id.
 * Run alone: java -cp <class path> com.elvoto.enmart.stub.ShopServer 8080
 */
package com.elvoto.enmart.stub;

import com.enmeds.model.BusinessPageVO;
import com.enmeds.model.BusinessVO;
import com.enmeds.model.InventoryOrderVO;
import com.enmeds.model.InventoryPageVO;
import com.enmeds.model.InventoryVO;
import com.enmeds.model.OrderDetailsVO;
import com.enmeds.model.OrderVO;
import com.enmeds.model.UserAddressVO;
import com.enmeds.model.UserVO;
import com.enmeds.model.type.UserType;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class ShopServer {

    /** Shops, products and search results per page. */
    public static final int PAGE_SIZE = 10;
    /** Calls the app makes through LoginSignUpInterface, before it has a token, and the product images Glide loads. */
    private static final List<String> OPEN = Arrays.asList("POST user/login", "POST user/signup",
            "GET user/get-userid-using-mobilenumber", "POST user/update-password", "GET inventory/download-image-using-inventoryid");
    private static final List<String> CLOSED_STATUSES = Arrays.asList("DELIVERED", "CANCELED", "USER_CANCELED", "REJECTED");
    private static final ObjectMapper JSON = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private static final Object OK = new Object();

    private final HttpServer server;
    private final Map<UUID, UserVO> users = new LinkedHashMap<>();
    private final Set<String> tokens = new HashSet<>();
    private final Map<UUID, BusinessVO> shops = new LinkedHashMap<>();
    private final Map<UUID, String> shopTypes = new HashMap<>();
    private final Map<UUID, UserAddressVO> addresses = new LinkedHashMap<>();
    private final Map<UUID, InventoryVO> products = new LinkedHashMap<>();
    private final Map<UUID, OrderVO> orders = new LinkedHashMap<>();
    private final Map<UUID, List<OrderDetailsVO>> orderLines = new HashMap<>();
    /** Keyed "user/id", "business/id", "inventory/id", "order/id" or "bill/id". */
    private final Map<String, byte[]> images = new HashMap<>();

    private ShopServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        seed();
        server.start();
    }

    /** Starts a seeded server on 127.0.0.1; port 0 takes a free port. */
    public static ShopServer start(int port) {
        try {
            return new ShopServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The base URL, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        ShopServer shopServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Shop server stand-in running at " + shopServer.url());
    }

    /** Thrown to answer with a status and no body. */
    private static class Refused extends RuntimeException {
        final int code;

        Refused(int code) {
            super(null, null, false, false);
            this.code = code;
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String[] p = ex.getRequestURI().getRawPath().substring(1).split("/", -1);
            for (int i = 0; i < p.length; i++) p[i] = URLDecoder.decode(p[i].replace("+", "%2B"), "UTF-8");
            if (p.length < 3 || !"v1".equals(p[1])) throw new Refused(404);
            String route = ex.getRequestMethod() + " " + p[0] + "/" + p[2];
            byte[] body = readAll(ex.getRequestBody());
            if (!OPEN.contains(route) && !tokens.contains(ex.getRequestHeaders().getFirst("Authorization"))) throw new Refused(401);
            Object result = route(ex, route, Arrays.copyOfRange(p, 3, p.length), body);
            if (result == OK) send(ex, 200, null, null);
            else if (result instanceof byte[]) send(ex, 200, (byte[]) result, "image/png");
            else send(ex, 200, JSON.writeValueAsBytes(result), "application/json; charset=utf-8");
        } catch (Refused e) {
            send(ex, e.code, null, null);
        } catch (JsonProcessingException | IllegalArgumentException e) {
            send(ex, 400, null, null);
        } catch (ArrayIndexOutOfBoundsException e) {
            send(ex, 404, null, null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, null, null);
        }
    }

    private Object route(HttpExchange ex, String route, String[] a, byte[] body) throws IOException {
        switch (route) {
            case "POST user/login": return login(ex, JSON.readTree(body));
            case "POST user/signup": return signUp(JSON.readValue(body, UserVO.class));
            case "GET user/get-userid-using-mobilenumber": return found(byMobile(a[0])).getUserId().toString();
            case "POST user/updatetoken": {
                UserVO in = JSON.readValue(body, UserVO.class);
                found(users.get(in.getUserId())).setFireBaseToken(in.getFireBaseToken());
                return OK;
            }
            case "POST user/update-password": return updatePassword(JSON.readValue(body, UserVO.class));
            case "GET user/get-user-info": return withoutPassword(found(users.get(id(a[0]))));
            case "POST user/update-info": {
                UserVO in = JSON.readValue(body, UserVO.class);
                UserVO user = found(users.get(in.getUserId()));
                if (in.getFirstName() != null) user.setFirstName(in.getFirstName());
                if (in.getEmailId() != null) user.setEmailId(in.getEmailId());
                return withoutPassword(user);
            }
            case "POST user/upload-image-using-userid":
                found(users.get(id(a[0])));
                images.put("user/" + id(a[0]), filePart(ex, body));
                return OK;
            case "GET user/download-image-using-userid": return found(images.get("user/" + id(a[0])));
            case "POST user/createaddress": {
                UserAddressVO address = JSON.readValue(body, UserAddressVO.class);
                found(users.get(address.getUserId()));
                address.setAddressId(UUID.randomUUID());
                addresses.put(address.getAddressId(), address);
                return address;
            }
            case "GET user/get-addresslist":
            case "GET user/get-business-address": return addressesOf(id(a[0]));
            case "GET user/get-user-Address-info": return found(addresses.get(id(a[0])));
            case "GET business/get-business-list-page": {
                List<BusinessVO> list = shopsOfType(a[0]);
                List<BusinessVO> page = page(list, a[1]);
                BusinessPageVO vo = new BusinessPageVO();
                vo.setBusinessVOs(page);
                vo.setAddressVOs(new ArrayList<>());
                for (BusinessVO shop : page) {
                    List<UserAddressVO> own = addressesOf(shop.getBusinessId());
                    vo.getAddressVOs().add(own.isEmpty() ? null : own.get(0));
                }
                vo.setTotalnumberOfPages(pages(list));
                vo.setTotalNumberOfItems(page.size());
                return vo;
            }
            case "GET business/get-business-list": return shopsOfType(a[0]);
            case "GET business/get-business-info-for-business": return found(shops.get(id(a[0])));
            case "GET business/download-image-using-businessid": return found(images.get("business/" + id(a[0])));
            case "GET inventory/get-inventory-list-page": return inventoryPage(productsOf(id(a[0])), a[1]);
            case "GET inventory/get-inventory-list": return productsOf(id(a[0]));
            case "GET inventory/search-query": {
                String query = a[0].toLowerCase(Locale.ROOT);
                List<InventoryVO> hits = new ArrayList<>();
                for (InventoryVO product : products.values())
                    if (product.getProductName().toLowerCase(Locale.ROOT).contains(query)) hits.add(product);
                return inventoryPage(hits, a[1]);
            }
            case "GET inventory/get-inventory-full-info": return found(products.get(id(a[0])));
            case "GET inventory/download-image-using-inventoryid": return found(images.get("inventory/" + id(a[0])));
            case "GET inventory/get-order-details-for-order": return found(orderLines.get(id(a[0])));
            case "POST order/create-with-inventory": return createOrder(JSON.readValue(body, InventoryOrderVO.class));
            case "GET order/get-orderList-for-user": {
                List<OrderVO> list = new ArrayList<>();
                for (OrderVO order : orders.values()) if (order.getBuyerId().equals(id(a[0]))) list.add(0, order);
                return list;
            }
            case "GET order/get-order-info": return found(orders.get(id(a[0])));
            case "POST order/upload-image": {
                OrderVO order = found(orders.get(id(a[1])));
                images.put(imageType(a[0]) + "/" + order.getOrderId(), filePart(ex, body));
                if ("order".equals(a[0])) order.setImageURL(url() + "order/v1/download-image/order/" + order.getOrderId());
                return OK;
            }
            case "GET order/download-image": return found(images.get(imageType(a[0]) + "/" + id(a[1])));
            case "POST order/update-order-using-orderid": return updateOrder(JSON.readValue(body, OrderVO.class));
            case "POST order/get-pendingorder": {
                OrderVO in = JSON.readValue(body, OrderVO.class);
                int count = 0;
                for (OrderVO order : orders.values())
                    if ((in.getBusinessId() == null || in.getBusinessId().equals(order.getBusinessId()))
                            && (in.getBuyerId() == null || in.getBuyerId().equals(order.getBuyerId()))
                            && !CLOSED_STATUSES.contains(order.getStatus())) count++;
                return String.valueOf(count);
            }
            default: throw new Refused(404);
        }
    }

    /** userName is the mobile number; a new token per login, sent back with the user id in headers. */
    private Object login(HttpExchange ex, JsonNode in) {
        if (in == null) throw new Refused(400);
        UserVO user = byMobile(in.path("userName").asText());
        if (user == null || !user.getPassword().equals(in.path("password").asText())) throw new Refused(401);
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        ex.getResponseHeaders().set("authorization", token);
        ex.getResponseHeaders().set("x-user-id", user.getUserId().toString());
        return OK;
    }

    private UserVO signUp(UserVO in) throws IOException {
        if (isEmpty(in.getMobileNo()) || isEmpty(in.getPassword())) throw new Refused(400);
        if (byMobile(in.getMobileNo()) != null) throw new Refused(409);
        in.setUserId(UUID.randomUUID());
        if (in.getUserName() == null) in.setUserName(in.getMobileNo());
        if (in.getUserType() == null) in.setUserType(UserType.USER);
        in.setTokenInformation(null);
        users.put(in.getUserId(), in);
        return withoutPassword(in);
    }

    /** The Firebase id token reads "phone:" and the number with its country code, which ends with the user's number. */
    private UserVO updatePassword(UserVO in) throws IOException {
        String token = in.getTokenInformation();
        if (token == null || !token.startsWith("phone:")) throw new Refused(401);
        if (isEmpty(in.getPassword())) throw new Refused(400);
        for (UserVO user : users.values()) {
            if (!isEmpty(user.getMobileNo()) && token.substring(6).endsWith(user.getMobileNo())) {
                user.setPassword(in.getPassword());
                return withoutPassword(user);
            }
        }
        throw new Refused(401);
    }

    /** The lines are priced from the products: the discounted unit price times the quantity. */
    private OrderVO createOrder(InventoryOrderVO in) {
        OrderVO order = in.getOrderVO();
        if (order == null || !shops.containsKey(order.getBusinessId()) || !users.containsKey(order.getBuyerId())) throw new Refused(400);
        List<OrderDetailsVO> lines = new ArrayList<>();
        for (OrderDetailsVO wanted : in.getOrderDetailsVOs() == null ? new ArrayList<OrderDetailsVO>() : in.getOrderDetailsVOs()) {
            InventoryVO product = products.get(wanted.getInventoryId());
            int quantity = Integer.parseInt(String.valueOf(wanted.getQuantity()));
            if (product == null || !product.getBusinessId().equals(order.getBusinessId()) || quantity < 1) throw new Refused(400);
            OrderDetailsVO line = new OrderDetailsVO();
            line.setInventoryId(product.getInventoryId());
            line.setQuantity(String.valueOf(quantity));
            line.setDiscount(isEmpty(product.getProductDiscount()) ? null : product.getProductDiscount());
            line.setTotalAmount(String.valueOf(discountedPrice(product) * quantity));
            lines.add(line);
        }
        Date now = new Date();
        order.setOrderId(UUID.randomUUID());
        order.setOrderNumber("ORD" + (1001 + orders.size()));
        order.setCreatedDate(now);
        order.setUpdateDate(now);
        order.setStatus("NEW");
        order.setImageURL(null);
        order.setBilledAmount(null);
        order.setDeliveryAssociateId(null);
        order.setDelivaryTime(null);
        order.setCancelReason(null);
        orders.put(order.getOrderId(), order);
        orderLines.put(order.getOrderId(), lines);
        return order;
    }

    /** Applies the fields the change carries; a delivery or pickup without a time is stamped now. */
    private OrderVO updateOrder(OrderVO in) {
        OrderVO order = found(orders.get(in.getOrderId()));
        if (in.getStatus() != null) order.setStatus(in.getStatus());
        if (in.getCancelReason() != null) order.setCancelReason(in.getCancelReason());
        if (in.getDeliveryAssociateId() != null) order.setDeliveryAssociateId(in.getDeliveryAssociateId());
        if (in.getBilledAmount() != null) order.setBilledAmount(in.getBilledAmount());
        if (in.getDelivaryTime() != null) order.setDelivaryTime(in.getDelivaryTime());
        if (order.getDelivaryTime() == null && ("DELIVERED".equals(order.getStatus()) || "PICKUP".equals(order.getStatus())))
            order.setDelivaryTime(new Date());
        order.setUpdateDate(new Date());
        return order;
    }

    private static long discountedPrice(InventoryVO product) {
        double price = Double.parseDouble(product.getProductPrice());
        double discount = isEmpty(product.getProductDiscount()) ? 0 : Double.parseDouble(product.getProductDiscount());
        return Math.round(price - price * discount / 100);
    }

    private UserVO byMobile(String mobile) {
        for (UserVO user : users.values()) if (mobile.equals(user.getMobileNo())) return user;
        return null;
    }

    private List<UserAddressVO> addressesOf(UUID ownerId) {
        List<UserAddressVO> list = new ArrayList<>();
        for (UserAddressVO address : addresses.values()) if (address.getUserId().equals(ownerId)) list.add(address);
        return list;
    }

    /** ALL gives every shop. */
    private List<BusinessVO> shopsOfType(String type) {
        List<BusinessVO> list = new ArrayList<>();
        for (BusinessVO shop : shops.values())
            if ("ALL".equals(type) || shopTypes.get(shop.getBusinessId()).equalsIgnoreCase(type)) list.add(shop);
        return list;
    }

    private List<InventoryVO> productsOf(UUID businessId) {
        List<InventoryVO> list = new ArrayList<>();
        for (InventoryVO product : products.values()) if (product.getBusinessId().equals(businessId)) list.add(product);
        return list;
    }

    private static InventoryPageVO inventoryPage(List<InventoryVO> list, String pageIndex) {
        InventoryPageVO vo = new InventoryPageVO();
        vo.setInventoryVOS(page(list, pageIndex));
        vo.setTotalnumberOfPages(pages(list));
        vo.setTotalNumberOfItems(vo.getInventoryVOS().size());
        return vo;
    }

    /** Zero-based pages of PAGE_SIZE; a page past the end is empty. */
    private static <T> List<T> page(List<T> list, String pageIndex) {
        int from = Integer.parseInt(pageIndex) * PAGE_SIZE;
        if (from < 0) throw new Refused(400);
        return new ArrayList<>(list.subList(Math.min(from, list.size()), Math.min(from + PAGE_SIZE, list.size())));
    }

    private static int pages(List<?> list) {
        return (list.size() + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    private static String imageType(String type) {
        if (!"order".equals(type) && !"bill".equals(type)) throw new Refused(404);
        return type;
    }

    private static UserVO withoutPassword(UserVO user) throws IOException {
        UserVO copy = JSON.readValue(JSON.writeValueAsBytes(user), UserVO.class);
        copy.setPassword(null);
        return copy;
    }

    private static <T> T found(T value) {
        if (value == null) throw new Refused(404);
        return value;
    }

    /** A malformed id finds nothing. */
    private static UUID id(String text) {
        try {
            return UUID.fromString(text);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /** The bytes of the multipart part named uploadFileRequest. */
    private static byte[] filePart(HttpExchange ex, byte[] body) {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        if (b < 0) throw new Refused(400);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int name = text.indexOf("name=\"uploadFileRequest\"");
        int start = text.indexOf("\r\n\r\n", name) + 4;
        int end = text.indexOf("\r\n--" + type.substring(b + 9).replace("\"", ""), start);
        if (name < 0 || start < 4 || end < 0) throw new Refused(400);
        return Arrays.copyOfRange(body, start, end);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, byte[] data, String type) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data == null ? -1 : data.length);
        if (data != null) ex.getResponseBody().write(data);
        ex.close();
    }

    private void seed() throws IOException {
        InputStream in = ShopServer.class.getResourceAsStream("/shop-seed.json");
        JsonNode seed = JSON.readTree(in != null ? in : new FileInputStream(new File("stubs", "shop-seed.json")));
        for (JsonNode node : seed.path("shops")) {
            BusinessVO shop = JSON.treeToValue(node, BusinessVO.class);
            shop.setBusinessId(seedId("shop", shop.getBusinessName()));
            shops.put(shop.getBusinessId(), shop);
            shopTypes.put(shop.getBusinessId(), node.path("type").asText());
            byte[] image = png(node.path("colour").asText());
            images.put("business/" + shop.getBusinessId(), image);
            seedAddress(node.path("address"), shop.getBusinessId());
            for (JsonNode item : node.path("products")) {
                InventoryVO product = JSON.treeToValue(item, InventoryVO.class);
                product.setInventoryId(seedId("product", shop.getBusinessName() + "/" + product.getProductName()));
                product.setBusinessId(shop.getBusinessId());
                product.setProductImageURL(url() + "inventory/v1/download-image-using-inventoryid/" + product.getInventoryId());
                products.put(product.getInventoryId(), product);
                images.put("inventory/" + product.getInventoryId(), image);
            }
        }
        List<JsonNode> people = new ArrayList<>();
        seed.path("deliveryAssociates").forEach(people::add);
        seed.path("users").forEach(people::add);
        for (JsonNode node : people) {
            UserVO user = JSON.treeToValue(node, UserVO.class);
            user.setUserId(seedId("user", user.getMobileNo()));
            user.setUserName(user.getMobileNo());
            user.setUserType(UserType.USER);
            users.put(user.getUserId(), user);
            if (node.has("colour")) images.put("user/" + user.getUserId(), png(node.path("colour").asText()));
            if (node.has("address")) seedAddress(node.path("address"), user.getUserId());
        }
    }

    private void seedAddress(JsonNode node, UUID ownerId) throws JsonProcessingException {
        UserAddressVO address = JSON.treeToValue(node, UserAddressVO.class);
        address.setUserId(ownerId);
        address.setAddressId(seedId("address", ownerId.toString()));
        addresses.put(address.getAddressId(), address);
    }

    /** Seeded ids stay the same from run to run. */
    private static UUID seedId(String kind, String name) {
        return UUID.nameUUIDFromBytes((kind + ":" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** A 48x48 PNG of one colour ("#RRGGBB"), the placeholder picture of a shop, product or person. */
    private static byte[] png(String colour) throws IOException {
        int rgb = Integer.parseInt(colour.substring(1), 16), size = 48;
        byte[] raw = new byte[size * (1 + 3 * size)];
        for (int i = 0; i < raw.length; i++) {
            int x = i % (1 + 3 * size);
            if (x > 0) raw[i] = (byte) (rgb >> (16 - 8 * ((x - 1) % 3)));
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(zipped)) {
            deflater.write(raw);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", zipped.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
