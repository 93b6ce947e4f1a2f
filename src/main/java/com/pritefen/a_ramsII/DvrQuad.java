/*
 * Maps DVR channels onto split-screen layouts. QUAD_MODE_1 to QUAD_MODE_16 index layouts of 1, 2,
 * 4, 8 and 16 tiles, and maxCh, set by setMaxCh together with the mode cap, fixes how many pages
 * each layout has. Callers keep the current mode and page and pass them in. The mode and page
 * methods step them with wrap-around, and getChToPage and getPosToCh convert between a channel and
 * its page and tile.
 */
package com.pritefen.a_ramsII;

public class DvrQuad {
	
	public static final int QUAD_MODE_1	 = 0;	//1-split
	public static final int QUAD_MODE_2	 = 1;	//2-split
	public static final int QUAD_MODE_4	 = 2;	//4-split
	public static final int QUAD_MODE_8	 = 3;	//8-split
	public static final int QUAD_MODE_16 = 4;	//16-split
	public static final int QUAD_MODE_NONE	 = 5;

	int maxQuadMode = QUAD_MODE_16;	
	private int maxCh = 16;

	public DvrQuad(){
		
	}
	
	/**
	 * Stepping down the index moves toward fewer tiles; below QUAD_MODE_1 it wraps to maxQuadMode,
	 * e.g. 0 becomes 4 with the default cap.
	 */
	public int nextQuadMode(int quadMode){
		if(--quadMode < QUAD_MODE_1){
			quadMode = maxQuadMode;
		}
		return quadMode;
	}

	public int prevQuadMode(int quadMode){
		if(++quadMode > maxQuadMode){
			quadMode = QUAD_MODE_1;
		}
		return quadMode;
	}

	public int nextQuadPage(int quadMode, int page){
		int maxPage = 1;
		// Page count is channels divided by tiles per page, rounded up: 9 channels in 4-split give
		// (9+3)/4 = 3 pages. QUAD_MODE_NONE keeps one page, so the page always returns to 0.
		switch(quadMode){
		case QUAD_MODE_1 :
			maxPage = maxCh;
			break;
		case QUAD_MODE_2 :
			maxPage = (maxCh+1)/2;
			break;
		case QUAD_MODE_4 :
			maxPage = (maxCh+3)/4;
			break;
		case QUAD_MODE_8 :
			maxPage = (maxCh+7)/8;
			break;
		case QUAD_MODE_16 :
			maxPage = (maxCh+15)/16;
			break;
		}

		if(++page >= maxPage){
			page = 0;
		}

		return page;
	}

	public int prevQuadPage(int quadMode, int page){


		page--;
		int maxPage=1;
		switch(quadMode){
		case QUAD_MODE_1 :
			maxPage = maxCh;
			break;
		case QUAD_MODE_2 :
			maxPage = (maxCh+1)/2;
			break;
		case QUAD_MODE_4 :
			maxPage = (maxCh+3)/4;
			break;
		case QUAD_MODE_8 :
			maxPage = (maxCh+7)/8;
			break;
		case QUAD_MODE_16 :
			maxPage = (maxCh+15)/16;
			break;
		}

		if(page < 0){
			page = maxPage-1;
		}
		return page;
	}

	public void setMaxCh(int maxCh){
		this.maxCh = maxCh;
		// Every count other than 1, 4 and 8, including 9, allows up to 16-split.
		switch(maxCh){
		case 1:
			this.maxQuadMode = QUAD_MODE_1;
			break;
		case 4:
			this.maxQuadMode = QUAD_MODE_4;
			break;
		case 8:
			this.maxQuadMode = QUAD_MODE_8;
			break;
		case 9:
			this.maxQuadMode = QUAD_MODE_16;
			break;
		case 16:
			this.maxQuadMode = QUAD_MODE_16;
			break;
		default:
			this.maxQuadMode = QUAD_MODE_16;
			break;
		}
	}
	
	public int getMaxCh(){
		return this.maxCh;
	}
	
	public int getChToPage(int quadMode, int ch){
		int page;
		
		switch(quadMode){
		case QUAD_MODE_1 :
			page = ch;
			break;
		case QUAD_MODE_2 :
			page = ch/2;
			break;
		case QUAD_MODE_4 :
			page = ch/4;
			break;
		case QUAD_MODE_8 :
			page = ch/8;
			break;
		case QUAD_MODE_16 :
			page = ch/16;
			break;
		default:
			page = 0;
			break;
		}

		return page;
	}

	/**
	 * Channel is the tile position plus the tiles on earlier pages: in 4-split, page 2 position 1
	 * gives 1+2*4 = 9, and getChToPage gives 9/4 = 2 back. In QUAD_MODE_1 the page is not used.
	 */
	public int getPosToCh(int quadMode, int page, int pos){
		int ch;
		
		switch(quadMode){
		case QUAD_MODE_1 :
			ch = pos;
			break;
		case QUAD_MODE_2 :
			ch = pos + page*2;
			break;
		case QUAD_MODE_4 :
			ch = pos + page*4;
			break;
		case QUAD_MODE_8 :
			ch = pos + page*8;
			break;
		case QUAD_MODE_16 :
			ch = pos + page*16;
			break;
		default:
			ch = 0;
			break;
		}

		return ch;
	}

}
