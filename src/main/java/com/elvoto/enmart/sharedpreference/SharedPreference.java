/*
 * Stores the shopping cart as one JSON string in SharedPreferences, rewriting the whole list on
 * every change, and keeps a set of past search texts. Each cart method reads the list through
 * getFavorites, changes it and writes it back with saveFavorites. A missing or empty cart reads as
 * null. In that case updateQuantity and removeProduct do nothing, while addFavorite starts a new
 * list.
 */
package com.elvoto.enmart.sharedpreference;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvoto.enmart.model.CartVO;
import com.elvoto.enmart.services.Constants;
import com.enmeds.model.InventoryVO;
import com.enmeds.model.OrderDetailsVO;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Keeps the cart (a JSON list of CartVO under CART_ITEMS in the CART file) and the search history
 * (a string set under SEARCH_HISTORY in the SEARCH_HISTORY_PREFS file). The cart holds products of
 * one shop only.
 */
public class SharedPreference {

    /**
     * One mapper is shared by all instances for reading and writing the cart JSON.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Adds the item unless the cart already holds its product or holds another shop's product, and
     * returns which of the three happened.
     */
    public String addFavorite(Context context, CartVO cartVO) {
        List<CartVO> favorites = getFavorites(context);
        if (favorites == null) {
            favorites = new ArrayList<>();
        }
        // The checks run per item, in order. Take a cart [A1, A2] from shop A. Adding A2 returns
        // the exists code at the second item, while a product of shop B returns the other-shop
        // code at the first item.
        for (CartVO item : favorites) {
            if (Objects.equals(item.getInventoryVO().getInventoryId(), cartVO.getInventoryVO().getInventoryId())) {
                return Constants.PRODUCT_ALREDY_EXIST;
            }
            if (!Objects.equals(item.getInventoryVO().getBusinessId(), cartVO.getInventoryVO().getBusinessId())) {
                return Constants.BUSINESS_DOES_NOT_EXIST;
            }
        }
        favorites.add(cartVO);
        saveFavorites(context, favorites);
        return Constants.PRODUCT_ADDED_TO_CART;
    }

    /**
     * Empties the cart and adds the item, for a product of another shop.
     */
    public void refreshCart(Context context, CartVO cartVO) {
        // Replaces the stored list outright instead of reading it.
        List<CartVO> favorites = new ArrayList<>();
        favorites.add(cartVO);
        saveFavorites(context, favorites);
    }

    public void updateQuantity(String inventoryId, String quantity, Context context) {
        List<CartVO> favorites = getFavorites(context);
        if (favorites != null) {
            for (CartVO item : favorites) {
                // Ids are compared as strings, so the caller's id must equal String.valueOf of the
                // stored one; every matching item gets the quantity.
                if (inventoryId.equals(String.valueOf(item.getInventoryVO().getInventoryId()))) {
                    item.getOrderDetailsVO().setQuantity(quantity);
                }
            }
            saveFavorites(context, favorites);
        }
    }

    public void removeProduct(String inventoryId, Context context) {
        List<CartVO> favorites = getFavorites(context);
        if (favorites != null) {
            // Removing the last item stores an empty list, which getFavorites reads back as null.
            favorites.removeIf(item -> inventoryId.equals(String.valueOf(item.getInventoryVO().getInventoryId())));
            saveFavorites(context, favorites);
        }
    }

    /**
     * Empties the cart.
     */
    public void removePref(Context context) {
        cartPrefs(context).edit().remove(Constants.CART_ITEMS).apply();
    }

    /**
     * Returns the items in the cart, or null when the cart is empty.
     */
    public List<CartVO> getFavorites(Context context) {
        String json = cartPrefs(context).getString(Constants.CART_ITEMS, null);
        if (json == null) {
            return null;
        }
        try {
            List<CartVO> favorites = new ArrayList<>();
            // Each item is rebuilt only from its inventoryVO and orderDetailsVO nodes, so other
            // stored fields are not read back.
            for (JsonNode node : MAPPER.readTree(json)) {
                favorites.add(new CartVO(MAPPER.treeToValue(node.get("inventoryVO"), InventoryVO.class),
                        MAPPER.treeToValue(node.get("orderDetailsVO"), OrderDetailsVO.class)));
            }
            return favorites.isEmpty() ? null : favorites;
        } catch (IOException e) {
            // Unreadable JSON reaches the caller as an unchecked exception.
            throw new UncheckedIOException(e);
        }
    }

    public void addTOSearchHistory(Context context, String searchText) {
        // The set from getStringSet is copied because Android forbids changing the returned
        // instance; a repeated search adds nothing.
        Set<String> history = new HashSet<>(getSearchHistory(context));
        history.add(searchText);
        context.getSharedPreferences(Constants.SEARCH_HISTORY_PREFS, Context.MODE_PRIVATE).edit()
                .putStringSet(Constants.SEARCH_HISTORY, history).apply();
    }

    public static Set<String> getSearchHistory(Context context) {
        return context.getSharedPreferences(Constants.SEARCH_HISTORY_PREFS, Context.MODE_PRIVATE)
                .getStringSet(Constants.SEARCH_HISTORY, new HashSet<>());
    }

    private void saveFavorites(Context context, List<CartVO> favorites) {
        try {
            cartPrefs(context).edit().putString(Constants.CART_ITEMS, MAPPER.writeValueAsString(favorites)).apply();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private SharedPreferences cartPrefs(Context context) {
        return context.getSharedPreferences(Constants.PREFS_NAME_CART, Context.MODE_PRIVATE);
    }
}
