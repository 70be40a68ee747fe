/*
 * A title and level pair with no JSON annotations, so fastjson uses the field names.
 */
package org.belsaria.pashanhu.data;

public class UserBadge {
    public String title;
    public int level;
}
