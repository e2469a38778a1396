/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.telnebex.serve.module.message.entity;

public class ActivityData {
}
