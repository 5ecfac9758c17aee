/*
 * Empty marker interface that the serializable page objects implement.
 */
package com.obritra.app

interface Route
