/*
 * Handles a route request by reading the owner_type and owner_id parameters and returning true.
 */
package org.belsaria.pashanhu.topic.publish;

import im.ycz.zrouter.ZRequest;
import im.ycz.zrouter.ZRouteHandler;

/**
 * 发布新内容
 */
public class PublishPostHandler implements ZRouteHandler {

  @Override
  public boolean handle(ZRequest request) {

    String ownerType = request.getParam("owner_type");
    String ownerId = request.getParam("owner_id");


    return true;
  }
}
