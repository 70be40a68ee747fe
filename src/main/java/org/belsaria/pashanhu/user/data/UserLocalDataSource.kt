/*
 * Declares an empty local data source class with no members or state.
 */
package org.belsaria.pashanhu.user.data

class UserLocalDataSource
