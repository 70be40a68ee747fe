package org.belsaria.pashanhu.common.ui.paginating;

/**
 * Used to add one header to the list header.
 */
public class Header {
}
