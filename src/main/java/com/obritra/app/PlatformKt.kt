package com.obritra.app

/**
 * Reading this before assignment throws UninitializedPropertyAccessException; MainActivity assigns
 * it in onCreate.
 */
lateinit var platform: Platform
