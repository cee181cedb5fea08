/*
 * Empty model with no fields, so Gson writes it as an empty JSON object.
 */
package com.valtavo.models;

public class UserDetailsModel {
}
