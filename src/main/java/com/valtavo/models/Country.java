package com.valtavo.models;

/**
 * Has no fields, like UserDetailsModel; stored as JSON under the selected country key.
 */
public class Country {
}
