/*
 * Wraps a board and a handler in a Runnable; whichever thread runs it calls the board view's play
 * with that handler, which PlayActivity uses to request redraws.
 */
package com.lorvidor.crazybean.whiteboard.view;

import android.os.Handler;

import com.lorvidor.crazybean.whiteboard.entities.BoardEntity;

/**
 * 
 * 类名称：PlayThread
 * 类描述：
 * 通过线程来播放图像更新
 * 主要的播放方法在BoardView中
 *
 */
public class PlayThread implements Runnable {

	BoardEntity boardEntity = null;
	Handler handler = null;
	
	public PlayThread (BoardEntity boardEntity, Handler handler){
		this.boardEntity = boardEntity;
		this.handler = handler;
	}

	@Override
	public void run() {
		boardEntity.getBoardView().play(handler);

	}

}
