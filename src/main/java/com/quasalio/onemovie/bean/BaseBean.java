/*
 * Empty serializable base type; subclasses inherit the Serializable marker without declaring it.
 */
package com.quasalio.onemovie.bean;

import java.io.Serializable;

public class BaseBean implements Serializable{
}
