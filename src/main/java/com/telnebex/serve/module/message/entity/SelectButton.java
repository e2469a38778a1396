package com.telnebex.serve.module.message.entity;

/** A tea, gift or facility button: an id, its text and whether it is chosen, as Data holds them. */
public class SelectButton extends Data {
}
