/*
 * Declares one setter through which a component receives its KMBase controller.
 */
package com.lanvitro.core.interfaces;

import com.lanvitro.core.activity.KMBase;

public interface IController {
     void setController(KMBase aController);
}
