/*
 * Works out every screen-dependent position, size, bitmap and Paint used to draw a card-game
 * table, and draws the table and its player header onto a Canvas. The constructor sorts the
 * display density into one of five buckets, loads the board bitmaps and scales them to the screen,
 * and sets per-bucket base offsets. It then calls calcula, which turns those offsets and
 * percentages of the current width and height into pixel coordinates, rectangles and text paints.
 * onDrawTablero and onDrawCabeceraTablero read those public fields together with a Partida to
 * paint each frame. calculaBanderas must run before onDrawCabeceraTablero, because the header
 * reads the flag array it fills.
 */
package org.drademex.mentiroso;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.drademex.mentiroso.login.UsuarioBean;
import org.drademex.mentiroso.tablero.Carta;
import org.drademex.mentiroso.tablero.Partida;
import org.drademex.mentiroso.tablero.ValoresBaraja;
import org.drademex.mentiroso.util.GlobalBean;
import org.drademex.mentiroso.util.ImageUtil;
import org.drademex.mentiroso.util.manager.FlagManager;

public class Dimension {

	/**
	 * Twelve grid coordinates along each axis, filled by calcula and read through getBaldosaX and
	 * getBaldosaY, which add the out-of-range indices -1 (and 11 for X).
	 */
	private int[] baldosaX;
	private int[] baldosaY;
	private int height;
	private int width;
	/**
	 * Buckets are numbered in rising density, so comparisons such as densidad>MDPI mean HDPI and
	 * above.
	 */
	public final static int LDPI=0;
	public final static int MDPI=1;
	public final static int HDPI=2;
	public final static int XHDPI=3;
	public final static int XXHDPI=4;
	/**
	 * One of the five bucket constants, set once in the constructor; escala and most layout
	 * branches depend on it.
	 */
	public int densidad;
	/**
	 * Raw display density factor; it must be set before calcula runs because calcula uses it for
	 * var_density and for the padding of rect_0_contiene.
	 */
	public float density;
	private Resources res;
	
	public Bitmap bocadillo;
	public Bitmap humano;
	public Bitmap tablero;
	public Bitmap cabeceratablero;
	public Bitmap baldosaazulx6;
	public Bitmap baldosarojax12;
	public Bitmap baldosaverdex4;
	
	public Bitmap bolitaverde;
	public Bitmap bolitaroja;

	
	
	public Bitmap cabeceramain;
	public Bitmap[] facebookImage;
	public Bitmap[] fondoUsuario;
	public Bitmap[] flag;
	public Bitmap androide;

	/**
	 * Base offsets and image side in MDPI units, chosen per bucket in the constructor; xTablero
	 * and yTablero are passed through escala before they are used as pixels.
	 */
	private int xTablero;
	private int yTablero;
	private int ladoImagenTablero;
	private String imageSize;
	
	/**
	 * Not assigned anywhere in this class, so they keep the default 0 unless set from outside;
	 * only the LDPI and MDPI header branches read them.
	 */
	public int flagImageMeX;
	public int flagImageMeY;
	
	public Paint p_cabecera_izq;
	public Paint p_cabecera_der;
	public Paint p_cabecera_cent;
	public Paint p_cabecera_app_name;
	public Paint p_cabecera_partida;
	public Paint p_cabecera_tiempo;
	public Paint p_botonera;
	public Paint p_filo_botonera;
	public Paint p_chat_rojo;
	public Paint p_alpha;
	public Typeface font;
	
	public Paint p_puntos_rojo;
	public Paint p_puntos_azul;
	public Paint p_texto;
	public Paint p_bocadillo;
	public Paint p_bocadillo_2;
	
	public int cartas_mesaX_Inc;
	public Bitmap dorso;
	
	public int cartas_mesaX;
	public int cartas_puntosX;
	public int cartas_puntosY_0;
	public int cartas_puntosY_1;
	public int numeroY_0;
	public int numeroY_1;
	public int puntosY_0;
	public int puntosY_1;
	public int androidX;
	public int androidY;
	public int humanoY;
	public int textoX;
	public int textoY;
	public int textoX2;
	public int textPuntosY;
	public int textReglaY;

	public int numPaintX_0;
	public int numPaintX_1;
	public int y_0;
	public int y_1;
	public int textNameY;
	
	public int latencia_texto_x=0;
	public int latencia_texto_y=0;
	public int latencia_icono_x=0;
	public int latencia_icono_y=0;

	public int conectado_texto_x=0;
	public int conectado_texto_y=0;

	/**
	 * Pixel heights derived from percentages of the screen height in calcula, so they follow
	 * setDim.
	 */
	public int botoneraHeight;
	public int palilloHeight;
	public int botonesHeight;
	public int botones2Height;
	
	public Paint p_rect_0;
	public Paint p_rect_1;

	public Paint p_puntos;
	public Paint p_puntos_borde;
	public Paint p_puntos_borde_chico;
	
	public Paint p_puntos_azul_borde_c;
	public Paint p_waiting_borde_c;
	public Paint p_puntos_azul_c;
	
	public Paint p_puntos_verde_c;
	public Paint p_puntos_amarillo_c;
	
	public Paint p_puntos_rojo_c;
	public Paint p_puntos_rojo_t;
	
	public Paint p_puntos_negro_c;
	
	/**
	 * Card drop areas filled in calcula; rect_0 and rect_1 share the same x and differ only in y.
	 */
	public Rect rect_0;
	public Rect rect_1;
	public Rect rect_0_contiene;
	
	//IMAGE USER
	public int[] facebookImageX;
	/**
	 * Seat-indexed (0 to 3) origins of each player's avatar, recomputed in calcula; the comments
	 * below label the seats.
	 */
	public int[] facebookImageY;
	public int[] cartasPosX;
	public int[] cartasPosY;
	/**
	 * Per-seat step between consecutive cards: horizontal for seats 0 and 2, vertical for seats 1
	 * and 3.
	 */
	public int[] cartasDeltaX;
	public int[] cartasDeltaY;
	
	/**
	 * Read from a boolean resource in the constructor before the bucket branches, which consult
	 * isTablet().
	 */
	boolean isTablet;
	
	public Bitmap robot;
	public Bitmap status_m;
	public Bitmap status_ko;
	public Bitmap status_ok;
	public Bitmap baldosa;
	
	/**
	 * Order matters here: width, height and densidad must be set before the first escala or
	 * getWidth call, and every Paint, Rect and facebookImage[0] must exist before calcula, which
	 * only configures them and reads their sizes.
	 */
	public Dimension(int x, int y, Resources res){
		height=y;
		width=x;
		this.res=res;
		isTablet = res.getBoolean(R.bool.isTablet);
		double dens = res.getDisplayMetrics().density;

		// Example: density 2.625 lands in XHDPI, 3.5 and 4.0 both land in XXHDPI, 1.33 in MDPI and
		// 0.75 in LDPI.
		if ( dens>=4.0) {
			densidad=XXHDPI;
		} 
		else if ( dens>=3.0 && dens <4.0) {
			densidad=XXHDPI;
		} 
		else if ( dens>=2.0) {
			densidad=XHDPI;
		} 
		else if ( dens>=1.5 && dens <2.0) {
			densidad=HDPI;
		} 
		else if ( dens>=1.0 && dens <1.5) {
			densidad=MDPI;
		} 
		else if ( dens<1.0) {
			densidad=LDPI;
		}
		
		status_ok = BitmapFactory.decodeResource(res,R.drawable.status);
		status_m = BitmapFactory.decodeResource(res,R.drawable.status_away);
		status_ko = BitmapFactory.decodeResource(res,R.drawable.status_busy);
		
		baldosa = BitmapFactory.decodeResource(res,R.drawable.baldosa);
		cabeceramain = BitmapFactory.decodeResource(res,R.drawable.cabeceramain);
		facebookImage = new Bitmap[4];
		fondoUsuario = new Bitmap[4];
		// Placeholder avatar; calcula reads its height to place seats 2 and 3, so it has to be
		// loaded before calcula runs.
		facebookImage[0] = ImageUtil.getRoundedCornerBitmap(res.getDrawable(R.drawable.no_user_image), 8, true);
		bolitaverde = BitmapFactory.decodeResource(res,R.drawable.bolitaverde);
		fondoUsuario[0] = BitmapFactory.decodeResource(res,R.drawable.fondousuario);
		fondoUsuario[1] = BitmapFactory.decodeResource(res,R.drawable.fondousuario);
		fondoUsuario[2] = BitmapFactory.decodeResource(res,R.drawable.fondousuario);
		fondoUsuario[3] = BitmapFactory.decodeResource(res,R.drawable.fondousuario);
		robot = BitmapFactory.decodeResource(res,R.drawable.robot);
				
		GlobalBean.d("ANCHOxALTO:"+x+"x"+y);
		
		if(tablero!=null){
			tablero.recycle();
			tablero=null;
			System.gc();
		}
		
		// Chooses the board and header artwork by exact screen width; any width other than 600,
		// 768 or 800 uses the default pair, and 768 on XXHDPI also uses the default pair.
		switch (x) {
		case 600:
			GlobalBean.d("entro EN 600:"+x+"x"+y);
			tablero = BitmapFactory.decodeResource(res,R.drawable.tablero600);
			cabeceratablero = BitmapFactory.decodeResource(res,R.drawable.cabeceratablero600);

			break;
		case 768:
			GlobalBean.d("entro EN 768:"+x+"x"+y);
			if(densidad==Dimension.XXHDPI){
				tablero = BitmapFactory.decodeResource(res,R.drawable.tablero);
				cabeceratablero = BitmapFactory.decodeResource(res,R.drawable.cabeceratablero);
			}
			else{
				tablero = BitmapFactory.decodeResource(res,R.drawable.tablero768);
				cabeceratablero = BitmapFactory.decodeResource(res,R.drawable.cabeceratablero768);
			}

			break;
		case 800:
			tablero = BitmapFactory.decodeResource(res,R.drawable.tablero800);
			cabeceratablero = BitmapFactory.decodeResource(res,R.drawable.cabeceratablero800);

			break;
		default:
			GlobalBean.d("entro EN default:"+x+"x"+y);
			tablero = BitmapFactory.decodeResource(res,R.drawable.tablero);
			cabeceratablero = BitmapFactory.decodeResource(res,R.drawable.cabeceratablero);
			
			break;
		}

		
		// With a positive size, the board is stretched to fill the screen and the header to the
		// screen width. The header keeps its height except on XXHDPI, where it grows by half: 60
		// px tall becomes 3*60/2 = 90 px. A zero or negative size leaves both at their resource
		// size.
		if(x>0 && y>0){
			tablero = Bitmap.createScaledBitmap(tablero, x, y, true);
			if(densidad==XXHDPI){
				cabeceratablero = Bitmap.createScaledBitmap(cabeceratablero, x, 3*cabeceratablero.getHeight()/2, true);
			}
			else{
				cabeceratablero = Bitmap.createScaledBitmap(cabeceratablero, x, cabeceratablero.getHeight(), true);
			}
		}
		
		// Allocated before calcula fills them; getBaldosaX and getBaldosaY index them directly.
		baldosaX=new int[12];
		baldosaY=new int[12];

		
		p_cabecera_izq = new  Paint();
		p_cabecera_der = new  Paint();
		p_cabecera_cent = new  Paint();
		p_botonera = new  Paint();
		p_filo_botonera = new  Paint();
		p_cabecera_app_name = new  Paint();
		p_cabecera_partida = new  Paint();
		p_cabecera_tiempo = new  Paint();
		p_chat_rojo = new  Paint();
		p_chat_rojo.setStyle(Paint.Style.FILL);
		p_chat_rojo.setTextSize(res.getDimension(R.dimen.texto25));
		p_chat_rojo.setTextAlign(Align.CENTER);
		p_chat_rojo.setTypeface(Typeface.DEFAULT_BOLD);
		p_chat_rojo.setColor(Color.RED);

		p_alpha = new  Paint();
		p_alpha.setAlpha(75);
		font = Typeface.createFromAsset(res.getAssets(), "Bauhaus93.TTF");
		
		// Default name baseline for every bucket; only the LDPI branch below overrides it, with
		// escala(10) = round(7.5) = 8 px.
		textNameY = escala(36);
		
		
		// The branches are tested in order, so a bucket is settled by the first match. An LDPI or
		// HDPI tablet still takes its own branch, while an XXHDPI tablet matches the isTablet()
		// test first and gets ladoImagenTablero 100, not 150.
		if(densidad==LDPI){
			yTablero=30;
			xTablero=6;
			ladoImagenTablero=24;
			textNameY = escala(10);
			textPuntosY = escala(23);
			textReglaY = escala(35);
			setImageSize("square");
		}
		else if(densidad==MDPI && getWidth()<600){
			yTablero=58;
			xTablero=2;
			ladoImagenTablero=50;
			textPuntosY = escala(50);
			textReglaY = escala(62);
			setImageSize("square");
		}
		else if(densidad==HDPI){
			yTablero=93;
			xTablero=3;
			ladoImagenTablero=75;
			textPuntosY = escala(50);
			textReglaY = escala(62);
			setImageSize("normal");
		}
		else if(densidad==XHDPI || isTablet() || (getDensidad()==MDPI && getWidth()>=600)){
			yTablero=115;
			xTablero=3;
			ladoImagenTablero=100;
			textPuntosY = escala(50);
			textReglaY = escala(62);
			setImageSize("large");
		}
		else if(densidad==XXHDPI){
			yTablero=115;
			xTablero=3;
			ladoImagenTablero=150; 
			textPuntosY = escala(50);
			textReglaY = escala(62);
			setImageSize("large");
		}
		
		
		// Assigned before calcula below, which reads it.
		density = res.getDisplayMetrics().density;
		
		p_rect_0 = new  Paint();
		p_rect_1 = new  Paint();
		
		p_puntos = new Paint();
		p_puntos_borde = new Paint();
		
		p_puntos_rojo = new  Paint();
		p_puntos_azul = new  Paint();
		
		p_puntos_rojo_c = new  Paint();
		p_puntos_rojo_t = new  Paint();
		
		p_puntos_azul_c = new  Paint();
		p_puntos_azul_borde_c = new  Paint();
		
		p_waiting_borde_c = new Paint();
		
		p_puntos_amarillo_c = new Paint();
		p_puntos_verde_c = new Paint();
		p_puntos_negro_c  = new Paint();
			
		
		p_texto = new  Paint();
		p_bocadillo = new  Paint();
		p_bocadillo_2 = new  Paint();
		
		rect_0 = new Rect();
		rect_0_contiene = new Rect();
		rect_1 = new Rect();
		
		p_rect_0.setColor(Color.RED);
		p_rect_0.setStrokeWidth(2);
		
		p_rect_1.setColor(Color.BLUE);
		p_rect_1.setStrokeWidth(2);
		
		p_rect_0.setStyle(Paint.Style.STROKE);
		p_rect_1.setStyle(Paint.Style.STROKE);
		
		// Decodes the resource id that ValoresBaraja returns for the arguments 4 and 9.
		dorso = BitmapFactory.decodeResource(res, new ValoresBaraja().getBitmapCarta(4, 9));
		
		// Runs last so that every Paint, Rect and bitmap it touches already exists.
		calcula();
	}
	
	public int getLadoImagenTablero() {
		return ladoImagenTablero;
	}
	
	/**
	 * Rounds a float product: height 800 and 25.58 give 204.64, returned as 205.
	 */
	public int percentHeight(float num){
		return Math.round(height*num/100);
	}

	public int percentWidth(float num){
		return Math.round(width*num/100);
	}


	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	



	public Resources getRes() {
		return res;
	}


	public void setRes(Resources res) {
		this.res = res;
	}


	/**
	 * Recomputes positions and paints for the new size; bitmaps loaded in the constructor keep the
	 * size they were given there.
	 */
	public void setDim(int x, int y){
		this. height=y;
		this.width=x;
		calcula();
	}
	
	
	public int getDensidad(){
		return densidad;
	}
	
	/**
	 * Index -1 gives escala(6) minus one column step, and 11 gives the right margin instead of the
	 * array entry. Example at MDPI, width 480: the step is 43, so -1 gives 6 - 43 = -37 and 11
	 * gives 480 - 2 = 478, while baldosaX[11] is 475. Indices below -1 or above 11 throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public int getBaldosaX(int i){
		if(i==-1){
			return escala(6)+(baldosaX[1]-baldosaX[0])*-1;
		}
		else if(i==11){
			return width-escala(xTablero);
		}
		else{
			return baldosaX[i];
		}
	}
	
	/**
	 * Index -1 uses a step derived from the screen height, not the escala(332) step calcula uses.
	 * Example at MDPI, height 800: (800 - 148)/11 is integer division giving 59, so the result is
	 * 58 - 59 = -1.
	 */
	public int getBaldosaY(int i){
		if(i==-1){
			return escala(yTablero)-Math.round((height-escala(148))/11)*1;
		}
		else{
			return baldosaY[i];
		}
	}


	/**
	 * Rebuilds everything that depends on width, height or densidad; the constructor calls it and
	 * setDim calls it again. It also resets the paint settings, including alignments other code
	 * changes.
	 */
	private void calcula(){
		// width/11 is integer division, so Math.round receives an int and changes nothing. MDPI,
		// width 480: escala(2) = 2 and the step is 43, giving 2, 45, ... 475.
		for(int i=0;i<12;i++){
			baldosaX[i]=escala(xTablero)+Math.round(width/11)*i;
		}
		// The vertical step depends only on the bucket, not on the height. MDPI: 58 + 30*i (332/11
		// = 30), giving 58 to 388.
		for(int i=0;i<12;i++){
			baldosaY[i]=escala(yTablero)+Math.round(escala(332)/11)*i;
		}
		
		p_cabecera_izq.setStyle(Paint.Style.FILL);
		p_cabecera_izq.setTextSize(res.getDimension(R.dimen.texto10));
		p_cabecera_izq.setTextAlign(Align.LEFT);
		p_cabecera_izq.setTypeface(Typeface.SANS_SERIF);
		p_cabecera_izq.setColor(Color.BLACK);

		p_cabecera_der.setStyle(Paint.Style.FILL_AND_STROKE);
		p_cabecera_der.setTextSize(res.getDimension(R.dimen.texto10));
		p_cabecera_der.setTextAlign(Align.RIGHT);
		p_cabecera_der.setTypeface(Typeface.SANS_SERIF);
		p_cabecera_der.setColor(Color.BLACK);
		
		p_cabecera_cent.setStyle(Paint.Style.FILL_AND_STROKE);
		p_cabecera_cent.setTextSize(res.getDimension(R.dimen.texto15));
		p_cabecera_cent.setTextAlign(Align.CENTER);
		p_cabecera_cent.setTypeface(Typeface.SANS_SERIF);
		p_cabecera_cent.setColor(Color.WHITE);
		
		p_cabecera_partida.setStyle(Paint.Style.FILL_AND_STROKE);
		// HDPI and above use the texto18 dimension and LDPI/MDPI use texto23, for both the move
		// and time labels.
		if(densidad>MDPI){
			p_cabecera_partida.setTextSize(res.getDimension(R.dimen.texto18));
		}
		else{
			p_cabecera_partida.setTextSize(res.getDimension(R.dimen.texto23));
		}
		p_cabecera_partida.setTextAlign(Align.RIGHT);
		p_cabecera_partida.setTypeface(font);
		p_cabecera_partida.setColor(Color.WHITE);
		

		p_cabecera_tiempo.setStyle(Paint.Style.FILL_AND_STROKE);
		if(densidad>MDPI){
			p_cabecera_tiempo.setTextSize(res.getDimension(R.dimen.texto18));
		}
		else{
			p_cabecera_tiempo.setTextSize(res.getDimension(R.dimen.texto23));
		}
		p_cabecera_tiempo.setTextAlign(Align.LEFT);
		p_cabecera_tiempo.setTypeface(font);
		p_cabecera_tiempo.setColor(Color.WHITE);
		

		p_cabecera_app_name.setStyle(Paint.Style.FILL_AND_STROKE);
		p_cabecera_app_name.setTextSize(res.getDimension(R.dimen.texto25));
		p_cabecera_app_name.setTextAlign(Align.CENTER);
		p_cabecera_app_name.setTypeface(font);
		p_cabecera_app_name.setColor(Color.WHITE);
		
		p_botonera.setStyle(Paint.Style.FILL);
		p_botonera.setColor(Color.LTGRAY);
		
		p_filo_botonera.setStyle(Paint.Style.STROKE);
		p_filo_botonera.setStrokeWidth(2);
		p_filo_botonera.setColor(Color.BLACK);

		
		// densidad>MDPI means HDPI and above. MDPI and LDPI share the first three heights and differ
		// only in botones2Height (65% against 60%).
		if(densidad>MDPI){
			botoneraHeight = percentHeight(25.58f);	
			palilloHeight = percentHeight(87.42f);
			botonesHeight = percentHeight(74);
			botones2Height = percentHeight(65f);
		}
		else if(densidad==LDPI){
			botoneraHeight = percentHeight(29.58f);	
			palilloHeight = percentHeight(85.42f);
			botonesHeight = percentHeight(70);
			botones2Height = percentHeight(60f);
		}
		else{
			botoneraHeight = percentHeight(29.58f);	
			palilloHeight = percentHeight(85.42f);
			botonesHeight = percentHeight(70);
			botones2Height = percentHeight(65f);
		}

		p_puntos_rojo.setStyle(Paint.Style.FILL);
		p_puntos_rojo.setTextSize(res.getDimension(R.dimen.texto20));
		p_puntos_rojo.setTextAlign(Align.CENTER);
		p_puntos_rojo.setTypeface(font);
		p_puntos_rojo.setColor(Color.RED);
		p_puntos_rojo.setStrokeWidth(4);

		p_puntos_azul.setStyle(Paint.Style.FILL);
		p_puntos_azul.setTextSize(res.getDimension(R.dimen.texto20));
		p_puntos_azul.setTextAlign(Align.CENTER);
		p_puntos_azul.setTypeface(font);
		p_puntos_azul.setColor(Color.BLUE);
		p_puntos_rojo.setStrokeWidth(4);
		

		p_puntos_rojo_c.setStyle(Paint.Style.FILL);
		p_puntos_rojo_c.setTextSize(res.getDimension(R.dimen.texto25));
		p_puntos_rojo_c.setTextAlign(Align.CENTER);
		p_puntos_rojo_c.setTypeface(font);
		p_puntos_rojo_c.setColor(Color.parseColor("#f04d2a"));
		
		p_puntos_rojo_t.setStyle(Paint.Style.FILL);
		p_puntos_rojo_t.setTextSize(res.getDimension(R.dimen.texto30));
		p_puntos_rojo_t.setTextAlign(Align.CENTER);
		p_puntos_rojo_t.setTypeface(font);
		p_puntos_rojo_t.setColor(Color.parseColor("#f04d2a"));
		

		p_puntos_azul_c.setStyle(Paint.Style.FILL);
		p_puntos_azul_c.setTextSize(res.getDimension(R.dimen.texto25));
		p_puntos_azul_c.setTextAlign(Align.CENTER);
		p_puntos_azul_c.setTypeface(font);
		p_puntos_azul_c.setColor(Color.parseColor("#6babca"));		

		
		p_puntos_azul_borde_c.setStyle(Paint.Style.STROKE);
		p_puntos_azul_borde_c.setTextSize(res.getDimension(R.dimen.texto20));
		p_puntos_azul_borde_c.setColor(Color.BLACK);
		p_puntos_azul_borde_c.setStrokeWidth(6);
		p_puntos_azul_borde_c.setTypeface(font);
		p_puntos_azul_borde_c.setTextAlign(Align.CENTER);
		
		p_waiting_borde_c.setStyle(Paint.Style.STROKE);
		p_waiting_borde_c.setTextSize(res.getDimension(R.dimen.texto25));
		p_waiting_borde_c.setColor(Color.BLACK);
		p_waiting_borde_c.setStrokeWidth(6);
		p_waiting_borde_c.setTypeface(font);
		p_waiting_borde_c.setTextAlign(Align.CENTER);

		p_puntos_amarillo_c.setStyle(Paint.Style.FILL);
		p_puntos_amarillo_c.setTextSize(res.getDimension(R.dimen.texto25));
		p_puntos_amarillo_c.setTextAlign(Align.CENTER);
		p_puntos_amarillo_c.setTypeface(font);
		p_puntos_amarillo_c.setColor(Color.argb(255, 250, 192, 0));
		
		
		p_puntos_verde_c.setStyle(Paint.Style.FILL);
		p_puntos_verde_c.setTextSize(res.getDimension(R.dimen.texto25));
		p_puntos_verde_c.setTextAlign(Align.CENTER);
		p_puntos_verde_c.setTypeface(font);
		p_puntos_verde_c.setColor(Color.parseColor("#8ca23f"));	
		
		p_puntos_negro_c.setStyle(Paint.Style.FILL);
		p_puntos_negro_c.setTextSize(res.getDimension(R.dimen.texto30));
		p_puntos_negro_c.setTextAlign(Align.CENTER);
		p_puntos_negro_c.setTypeface(font);
		p_puntos_negro_c.setColor(Color.BLACK);
		
		p_puntos.setStyle(Paint.Style.FILL);
		p_puntos.setColor(Color.argb(255, 250, 192, 0));
		p_puntos.setTextSize(res.getDimension(R.dimen.texto30));
		p_puntos.setTextAlign(Align.CENTER);
		p_puntos.setTypeface(font);
		
		p_puntos_borde.setStyle(Paint.Style.STROKE);
		p_puntos_borde.setTextSize(res.getDimension(R.dimen.texto30));
		p_puntos_borde.setTextAlign(Align.CENTER);
		p_puntos_borde.setTypeface(font);
		p_puntos_borde.setStrokeWidth(6);
		p_puntos_borde.setColor(Color.BLACK);


		p_texto.setStyle(Paint.Style.FILL);
		p_texto.setTextAlign(Align.CENTER);
		p_texto.setTypeface(Typeface.DEFAULT);
		p_texto.setColor(Color.WHITE);
		p_texto.setTextSize(res.getDimension(R.dimen.texto15));

		p_bocadillo.setStyle(Paint.Style.FILL);
		p_bocadillo.setTextAlign(Align.CENTER);
		p_bocadillo.setTypeface(font);
		p_bocadillo.setColor(Color.BLACK);
		p_bocadillo.setTextSize(res.getDimension(R.dimen.texto20));
		
		p_bocadillo_2.setStyle(Paint.Style.FILL);
		p_bocadillo_2.setTextAlign(Align.CENTER);
		p_bocadillo_2.setTypeface(font);
		p_bocadillo_2.setColor(Color.BLACK);
		p_bocadillo_2.setTextSize(res.getDimension(R.dimen.texto15));

		// On screens with density below 1, 1.15 percentage points are taken from the lower corner
		// offset and added to the upper one. LDPI, height 320: y_0 becomes 160 + round(-0.35) =
		// 160 and y_1 becomes 160 - round(71.55) = 88.
		float var_density = 0f;
		if(density<1){
			var_density = 1.15f;
		}
		
		int esq_sup_der_x_0;
		int esq_sup_der_x_1;
		int esq_sup_der_y_0;
		int esq_sup_der_y_1;
		// Top-left corners of the two drop areas: lower (suffix 0) just below mid-height and upper
		// (suffix 1) well above it, both left of centre by a per-bucket margin.
		if (densidad==LDPI) {

			esq_sup_der_x_0 = percentWidth(50)-percentWidth(3.125f);
			esq_sup_der_x_1 = esq_sup_der_x_0;
			esq_sup_der_y_0 = percentHeight(50)+percentHeight(1.041666f-var_density);
			esq_sup_der_y_1 = percentHeight(50)-percentHeight(21.208334f+var_density);
		}
		else {
			esq_sup_der_x_0 = percentWidth(50)-percentWidth(7.125f);
			esq_sup_der_x_1 = esq_sup_der_x_0;
			esq_sup_der_y_0 = percentHeight(50)+percentHeight(2.041666f-var_density);
			esq_sup_der_y_1 = percentHeight(50)-percentHeight(17.208334f+var_density);
		} 
		
		// calcular altura y anchura de la carta
		int widthCard = BitmapFactory.decodeResource(res,R.drawable.bastos10_c).getWidth();
		// Both decodes produce the same image; only its pixel size is kept, to size the rectangles
		// below.
		int heightCard = BitmapFactory.decodeResource(res,R.drawable.bastos10_c).getHeight();
		
		// Each drop rectangle is one card plus an escala(5) margin, so on HDPI a 100 px wide card
		// gives a rect 108 px wide (escala(5) = round(7.5) = 8).
		rect_0.set(esq_sup_der_x_0,esq_sup_der_y_0,esq_sup_der_x_0 + widthCard + escala(5),esq_sup_der_y_0 + heightCard + escala(5));
		// A wider area around the lower drop zone, padded by 25*density px horizontally and
		// 30*density px vertically (50 and 60 px at density 2). It uses the 3.125% and 1.041666%
		// offsets of the LDPI branch above for every bucket.
		rect_0_contiene.set(
				percentWidth(50)-percentWidth(3.125f)-Math.round(25*density),
				percentHeight(50)+percentHeight(1.041666f-var_density)-Math.round(30*density),
				percentWidth(50)+percentWidth(14.6875f)+Math.round(25*density),
				percentHeight(50)+percentHeight(19.375f+var_density)+Math.round(30*density));
		rect_1.set(esq_sup_der_x_1,esq_sup_der_y_1,esq_sup_der_x_1 + widthCard + escala(5),esq_sup_der_y_1 + heightCard + escala(5));
		
		cartas_mesaX=percentWidth(10.9375f);
		cartas_puntosX=percentWidth(81);
		// Score positions hang off the drop rectangles' centres, so they move with rect_0 and
		// rect_1.
		cartas_puntosY_0=rect_0.centerY()-percentHeight(0.5f);
		cartas_puntosY_1=rect_1.centerY()-percentHeight(0.5f);
		puntosY_0=rect_0.centerY() + escala(6);
		puntosY_1=rect_1.centerY() + escala(6);
		
		// Baselines of the played-number labels in onDrawTablero: numeroY_0 below centre for
		// numero[0] and [2], numeroY_1 above it for numero[1] and [3].
		numeroY_0 = percentHeight(50)+percentHeight(16.6666f);
		numeroY_1 = percentHeight(50)-percentHeight(13.95883f);

		androidX=percentWidth(89.0625f);
		androidY=percentHeight(50)+percentHeight(10.83333f);

		humanoY=percentHeight(50)-percentHeight(20.83333f);

		textoX=percentWidth(78.125f);
		textoX2=percentWidth(21.875f);
		textoY=percentHeight(5.208333f);

		numPaintX_0=percentWidth(41.66667f);
		numPaintX_1=percentWidth(9.375f);

	
	
		// Card rows for the lower and upper seats; LDPI places them a little closer to mid-screen.
		if(densidad==LDPI){
			y_0 = percentHeight(81.25f);
			y_1 = percentHeight(16.708332f);
		}
		else{
			y_0 = percentHeight(83.25f);
			y_1 = percentHeight(13.2f);
		}
		
		facebookImageX= new int[4];
		facebookImageY= new int[4];
		
		//JUGADOR
		facebookImageX[0]=escala(1);
		// Seat 0's avatar sits 7% of the height above its card row y_0.
		facebookImageY[0]=y_0 - percentHeight(7);
		
		//DERECHA
		facebookImageX[1]=percentWidth(87.5f);
		facebookImageY[1]=percentHeight(55);
		
		//IZQUIERDA
		facebookImageX[2]=percentWidth(87.5f);
		// Reads facebookImage[0]'s height, which is the placeholder at construction and the last
		// scaled avatar once onDrawCabeceraTablero has run.
		facebookImageY[2]=y_1 - facebookImage[0].getHeight()/2;
		
		//IA
		facebookImageX[3]=escala(1);
		facebookImageY[3]=percentHeight(32)-facebookImage[0].getHeight();

		
		cartasPosX= new int[4];
		cartasPosY= new int[4];
		
		//JUGADOR
		cartasPosX[0]=percentWidth(20);
		cartasPosY[0]=y_0;
		
		//DERECHA
		cartasPosX[1]=percentWidth(87.5f);
		cartasPosY[1]=percentHeight(27);
		
		//IZQUIERDA
		cartasPosX[2]=percentWidth(15f);
		cartasPosY[2]=y_1;
		
		//IA
		cartasPosX[3]=percentWidth(13.5f);
		cartasPosY[3]=percentHeight(32);


		cartasDeltaX= new int[4];
		cartasDeltaY= new int[4];
		
		//JUGADOR
		cartasDeltaX[0]=percentWidth(10.4375f);
		cartasDeltaY[0]=0;
		
		//DERECHA
		cartasDeltaX[1]=0;
		cartasDeltaY[1]=percentHeight(3);
		
		//IZQUIERDA
		cartasDeltaX[2]=percentWidth(10.4375f);
		cartasDeltaY[2]=0;
		
		//IA
		cartasDeltaX[3]=0;
		cartasDeltaY[3]=percentHeight(3);


		
	}
	
	/**
	 * Rebuilds the array with one flag per player. Seat 0 comes from GlobalBean.getUsuario() and
	 * the rest from getUsuario(i). With players 0 the flag[0] store throws, and the header draw
	 * needs at least 3 entries (4 when NUM_JUG > 3).
	 */
	public void calculaBanderas(int players){
		flag = new Bitmap[players];
		
		flag[0] = BitmapFactory.decodeResource(res,FlagManager.getFlag(GlobalBean.getUsuario().getCodPais()));

		for (int i = 1; i < players; i++) {
			flag[i] = BitmapFactory.decodeResource(res,FlagManager.getFlag(GlobalBean.getUsuario(i).getCodPais()));
		}
	}
	
	/**
	 * Multiplies an MDPI measure by the bucket factor 0.75, 1, 1.5, 2 or 3, rounding the
	 * fractional ones. escala(36) gives 27, 36, 54, 72 or 108. A densidad outside the five
	 * constants returns 0.
	 */
	public int escala(int valor){
		int res=0;
		if(densidad==LDPI){
			res=Math.round(valor*0.75f);
		}
		else if(densidad==MDPI){
			res=valor;
		}
		else if(densidad==HDPI){
			res=Math.round(valor*1.5f);
		}
		else if(densidad==XHDPI){
			res=valor*2;
		}
		else if(densidad==XXHDPI){
			res=valor*3;
		}
		return res;
	}


	public String getImageSize() {
		return imageSize;
	}


	public void setImageSize(String imageSize) {
		this.imageSize = imageSize;
	}
	
	public boolean isTablet() {
		return isTablet;
	}

	public void setTablet(boolean isTablet) {
		this.isTablet = isTablet;
	}
	

	/**
	 * Paints in layers, each covering the ones before: board, other players' table cards, centre
	 * cards, the last cards played, the robot icon, played numbers, seat 0's cards, buttons and
	 * speech bubbles. Partida must hold at least 4 numero, 8 botones and 4 bocadillos entries.
	 */
	public void onDrawTablero(Canvas canvas, Partida partida, boolean offline, boolean isReconectando, boolean isConectado){
		canvas.drawBitmap(tablero, 0, 0, null);

		//CartasMesa
		for(int j=1;j<partida.getNUM_JUG();j++){
			for(int i=0;i<partida.cartas_mesa[j].size();i++){
				partida.cartas_mesa[j].get(i).draw(canvas);
			}
		}
		// Holds each list's monitor while iterating, so code that changes the list under the same
		// lock cannot run during the loop.
		synchronized (partida.cartas_centro) {
			for (Carta cC : partida.cartas_centro) {
				cC.draw(canvas);			
			}
		}
		//ULTIMAS CARTAS ECHADAS
		synchronized (partida.mis_cartas_centro) {
			for (Carta cC : partida.mis_cartas_centro) {
				cC.draw(canvas);			
			}
		}

		// Drawn only online, when the current user's billing reports robot.
		if(GlobalBean.getUsuario().getBilling().isRobot() && !offline){
			canvas.drawBitmap(robot, percentWidth(13.5f),y_0, null);						
		}
		
		//NUMEROS echados
		if(partida.numero[0].isVisible()){
			canvas.drawText("+"+Integer.toString(partida.numero[0].getNumero()), partida.numero[0].getX(), numeroY_0, p_puntos_azul_borde_c);
			canvas.drawText("+"+Integer.toString(partida.numero[0].getNumero()), partida.numero[0].getX(), numeroY_0, p_puntos_rojo);
		}
		if(partida.numero[1].isVisible()){
			canvas.drawText("+"+Integer.toString(partida.numero[1].getNumero()), partida.numero[1].getX(), numeroY_1, p_puntos_azul_borde_c);
			canvas.drawText("+"+Integer.toString(partida.numero[1].getNumero()), partida.numero[1].getX(), numeroY_1, p_puntos_azul);
		}
		// Numbers 2 and 3 append getNombrePalo() and take their fill paint from the number itself,
		// over the texto25 outline paint.
		if(partida.numero[2].isVisible()){
			canvas.drawText("+"+Integer.toString(partida.numero[2].getNumero())+partida.numero[2].getNombrePalo(), partida.numero[2].getX(), numeroY_0, p_waiting_borde_c);
			canvas.drawText("+"+Integer.toString(partida.numero[2].getNumero())+partida.numero[2].getNombrePalo(), partida.numero[2].getX(), numeroY_0, partida.numero[2].getColor());
		}
		if(partida.numero[3].isVisible()){
			canvas.drawText("+"+Integer.toString(partida.numero[3].getNumero())+partida.numero[3].getNombrePalo(), partida.numero[3].getX(), numeroY_1, p_waiting_borde_c);
			canvas.drawText("+"+Integer.toString(partida.numero[3].getNumero())+partida.numero[3].getNombrePalo(), partida.numero[3].getX(), numeroY_1, partida.numero[3].getColor());
		}
		
		//CartasMIO
		for(int i=0;i<partida.cartas_mesa[0].size();i++){
			partida.cartas_mesa[0].get(i).draw(canvas);
		}
		// Buttons 0 to 7 are always drawn except button 6, which is drawn only when enabled.
		for(int j=0;j<8;j++){
			// el boton 6 solo se pinta si esta habilitado
			if(j==6){
				if(partida.botones[j].isEnable()){
					partida.botones[j].draw(canvas);
				}
			}
			else{			
				partida.botones[j].draw(canvas);
			}
		}	
		//BOCADILLOS
		for(int i=0;i<4;i++){
			// Drawn last so the four bubbles sit above cards and buttons.
			partida.bocadillos[i].draw(canvas);
		}

	}

	/**
	 * usuarioImageView needs NUM_JUG entries holding BitmapDrawables, since each is cast. NUM_JUG
	 * can be at most 4 because facebookImage and fondoUsuario have four slots. Seats 1 and 2 are
	 * only filled by the loop, so NUM_JUG must be at least 3 for the avatar draws, and flag must
	 * already be filled by calculaBanderas.
	 */
	public void onDrawCabeceraTablero(Canvas canvas, ImageView[] usuarioImageView, boolean turno, Partida partida, int dificultad, boolean offline, boolean ver_bolita, int NUM_JUG) {

		UsuarioBean usu[] = new UsuarioBean[NUM_JUG];
		String[] puntos_oponente = new String[NUM_JUG];
		String[] nombre_oponente = new String[NUM_JUG];
		
		for (int i = 0; i < NUM_JUG; i++) {
			//Oponentes
			usu[i] = GlobalBean.getUsuario(i);
			nombre_oponente[i] = usu[i].getNombre()+" "+usu[i].getApellido1()+" "+usu[i].getApellido2();
			// Names longer than 13 characters are cut unless they contain "CPU": a 20-character
			// name becomes its first 13 characters plus "...", 16 in all. String concatenation
			// never yields null, so the null test always passes.
			if(nombre_oponente[i]!=null && nombre_oponente[i].length()>13 && !nombre_oponente[i].contains("CPU")){
				nombre_oponente[i]=nombre_oponente[i].substring(0, 13)+"...";
    		}

			// Each call replaces the seat's avatar with a new bitmap scaled to 13% by 14% of the
			// screen width, then rounded with radius 16. Later calcula runs read seat 0's new
			// height.
			facebookImage[i] = Bitmap.createScaledBitmap(((BitmapDrawable)usuarioImageView[i].getDrawable()).getBitmap(), percentWidth(13), percentWidth(14), false);
			facebookImage[i] = ImageUtil.getRoundedCornerBitmap(facebookImage[i], 16, true);
			
			int ancho = facebookImage[i].getWidth();
			
			// The background widens for long names. Width 720: the avatar is round(93.6) = 94 px
			// and percentWidth(1.1) is 8, so a 16-character name needs 18*8 = 144 px and ancho
			// becomes 144.
			if(facebookImage[i].getWidth()<(nombre_oponente[i].length()+2)*percentWidth(1.1f)){
				ancho = (nombre_oponente[i].length()+2)*percentWidth(1.1f);
			}
			
			// Seat 0's background is exactly ancho wide; other seats get 2% of the width more, so
			// 144 becomes 158 at width 720. All are 6% of the height taller than the avatar.
			if(i==0){
				fondoUsuario[i] = Bitmap.createScaledBitmap(fondoUsuario[i], ancho, facebookImage[i].getHeight()+percentHeight(6), false);			
			}
			else{
				fondoUsuario[i] = Bitmap.createScaledBitmap(fondoUsuario[i], percentWidth(2)+ancho, facebookImage[i].getHeight()+percentHeight(6), false);			
			}

			int puntos;
			if(offline){
				puntos = usu[i].getPuntosOffline();
			}
			else{
				puntos = usu[i].getPuntos();
			}
			// Offline, only seat 0 shows its points (the offline tally); online every seat shows
			// its regular points.
			if(!offline || i==0){
				puntos_oponente[i] = "P.E.: "+ puntos;
			}
			else{
				puntos_oponente[i] = "";
			}
			
			// Seat 0 and seat 3 start at their own x, while seats 1 and 2 are right-aligned to the
			// screen edge; the 5 px shift is raw pixels, not escala.
			if(i==0){
					canvas.drawBitmap(fondoUsuario[i],facebookImageX[i]-5, facebookImageY[i]-5, null);								
			}
			else if(i!=3){
					canvas.drawBitmap(fondoUsuario[i],getWidth() - ancho - percentWidth(2) ,facebookImageY[i]-5, null);								
			}
			else if(i==3){
					canvas.drawBitmap(fondoUsuario[i],facebookImageX[i] ,facebookImageY[i]-5, null);								
			}
	
		}
		
		// Avatars are skipped on LDPI; seat 3's depends on the Partida's player count rather than
		// the NUM_JUG argument.
		if(getDensidad()!=LDPI){
			canvas.drawBitmap(facebookImage[0],facebookImageX[0] + percentWidth(1), facebookImageY[0], null);
			canvas.drawBitmap(facebookImage[1],facebookImageX[1] - percentWidth(2), facebookImageY[1],null);
			canvas.drawBitmap(facebookImage[2],facebookImageX[2] - percentWidth(2), facebookImageY[2],null);
			if(partida.getNUM_JUG()>3){
				canvas.drawBitmap(facebookImage[3],facebookImageX[3] + percentWidth(1), facebookImageY[3], null);						
			}
		}
		// For turn 0 the marker needs both turno and ver_bolita; for any other turn it is always
		// drawn.
		if ((turno && ver_bolita) || partida.getTurno()!=0) {
			if (partida.getTurno()==0) {
				// On LDPI the marker goes in a screen corner: top-right for turn 1 and top-left
				// for turns 0, 2 and 3.
				if(getDensidad()==LDPI){
					canvas.drawBitmap(bolitaverde, 0, 0, null);
				}
				else{
					// Centred on the background's right edge and raised from its bottom by the
					// flag height, so flag[turn] must exist.
					canvas.drawBitmap(bolitaverde, facebookImageX[0]  + fondoUsuario[0].getWidth() - (bolitaverde.getWidth()/2), facebookImageY[0] + fondoUsuario[0].getHeight() - flag[0].getHeight(), null);
				}
			}
			else if (partida.getTurno()==1) {
				if(getDensidad()==LDPI){
					canvas.drawBitmap(bolitaverde, getWidth() - bolitaverde.getWidth(), 0, null);
				}
				else{
					canvas.drawBitmap(bolitaverde, getWidth()-fondoUsuario[1].getWidth() - (bolitaverde.getWidth()/2), facebookImageY[1]+ fondoUsuario[1].getHeight() - flag[1].getHeight(), null);
				}
			}
			else if (partida.getTurno()==2) {
				if(getDensidad()==LDPI){
					canvas.drawBitmap(bolitaverde, 0, 0, null);
				}
				else{
					canvas.drawBitmap(bolitaverde, getWidth()-fondoUsuario[2].getWidth() - (bolitaverde.getWidth()/2), facebookImageY[2] + fondoUsuario[2].getHeight() - flag[2].getHeight(), null);
				}
			}
			else if (partida.getTurno()==3) {
				if(getDensidad()==LDPI){
					canvas.drawBitmap(bolitaverde, 0, 0, null);
				}
				else{
					canvas.drawBitmap(bolitaverde, facebookImageX[3] + fondoUsuario[3].getWidth() - (bolitaverde.getWidth()/2), facebookImageY[3] + fondoUsuario[3].getHeight() - flag[3].getHeight(), null);
				}
			}
		}
		// Matches the same screens as the large-image constructor branch plus HDPI, so the LDPI
		// and MDPI branches below only see non-tablet screens, and MDPI only those narrower than
		// 600 px.
		if(getDensidad()==HDPI || getDensidad()==XHDPI || getDensidad()==XXHDPI || isTablet() || (getDensidad()==MDPI && getWidth()>=600)){
			// The vertical offset uses the avatar's width (13% of screen width), not its 14%
			// height, then adds 2% and 4% of the height for the name and points lines.
			canvas.drawText(nombre_oponente[0], facebookImageX[0]  , facebookImageY[0] + facebookImage[0].getWidth()+percentHeight(2), p_cabecera_izq);
			canvas.drawText(puntos_oponente[0], facebookImageX[0]  , facebookImageY[0] + facebookImage[0].getWidth()+percentHeight(4), p_cabecera_izq);
			canvas.drawText(nombre_oponente[1], facebookImageX[1]+facebookImage[1].getWidth()-percentWidth(1) , facebookImageY[1]+facebookImage[1].getWidth()+percentHeight(2), p_cabecera_der);
			canvas.drawText(puntos_oponente[1], facebookImageX[1]+facebookImage[1].getWidth()-percentWidth(1) , facebookImageY[1]+facebookImage[1].getWidth()+percentHeight(4), p_cabecera_der);
			canvas.drawText(nombre_oponente[2], facebookImageX[2]+facebookImage[2].getWidth()-percentWidth(1), facebookImageY[2]+facebookImage[2].getWidth()+percentHeight(2), p_cabecera_der);
			canvas.drawText(puntos_oponente[2], facebookImageX[2]+facebookImage[2].getWidth()-percentWidth(1), facebookImageY[2]+facebookImage[2].getWidth()+percentHeight(4), p_cabecera_der);
			
			// The move count is right-aligned, ending one flag-width from the right edge, 5% down
			// the screen.
			canvas.drawText(getRes().getString(R.string.jugada)+": "+partida.getJugada(), getWidth()-flag[0].getWidth(), percentHeight(5f),p_cabecera_partida);
			
			canvas.drawBitmap(flag[0], facebookImageX[0]+percentWidth(0.5f), facebookImageY[0], null);
			canvas.drawBitmap(flag[1], facebookImageX[1]+facebookImage[1].getWidth()-flag[1].getWidth()-percentWidth(2), facebookImageY[1], null);
			canvas.drawBitmap(flag[2], facebookImageX[2]+facebookImage[2].getWidth()-flag[2].getWidth()-percentWidth(2), facebookImageY[2], null);
			
			if(NUM_JUG>3){
				canvas.drawText(nombre_oponente[3], facebookImageX[3]  , facebookImageY[3] + facebookImage[3].getWidth()+percentHeight(2), p_cabecera_izq);
				canvas.drawText(puntos_oponente[3], facebookImageX[3]  , facebookImageY[3] + facebookImage[3].getWidth()+percentHeight(4), p_cabecera_izq);
				canvas.drawBitmap(flag[3], facebookImageX[3]+percentWidth(0.5f), facebookImageY[3], null);
			}
			
			// The time label is drawn only while the Partida reports a positive number of seconds.
			if (partida.getSegundos()>0) {
				canvas.drawText(getRes().getString(R.string.tiempo)+": "+GlobalBean.formateaHorasCortas(partida.getSegundos()), flag[0].getWidth()-escala(12), percentHeight(5f),p_cabecera_tiempo);
			}
		}
		else if(getDensidad()==LDPI ){
			// Offline shows a fixed CPU label and the centred move count; online shows the coin
			// balance with the rule label, and the time and move count centred.
			if(offline){
				// This alignment stays on the shared paint until calcula runs again and sets it
				// back to LEFT.
				p_cabecera_tiempo.setTextAlign(Align.CENTER);
				canvas.drawText("Android CPU", getWidth()-flagImageMeX, textNameY, p_cabecera_der);
				canvas.drawText(String.valueOf(partida.getJugada()), getWidth()/2, percentHeight(4.16666f), p_cabecera_cent);
			}
			else{
				p_cabecera_tiempo.setTextAlign(Align.CENTER);
				canvas.drawText(getRes().getString(R.string.text_coins)+" "+ GlobalBean.getUsuario().getBilling().getCoins()+" "+getRes().getString(R.string.game_regla)+" ", facebookImage[0].getWidth()+flagImageMeX, textReglaY, p_cabecera_izq);
				canvas.drawText(GlobalBean.formateaHorasCortas(partida.getSegundos())+" "+partida.getJugada(), getWidth()/2, percentHeight(4.16666f), p_cabecera_cent);
			}
		}
		else if(getDensidad()==MDPI){
			// Narrow MDPI draws only seat 0's flag and, while seconds are positive, the time
			// shifted right of it by 4.6875% of the width minus tab (12 px at MDPI).
			canvas.drawBitmap(flag[0], facebookImage[0].getWidth()+flagImageMeX, flagImageMeY, null);
			int tab = escala(12);
			if (partida.getSegundos()>0) {
				canvas.drawText(GlobalBean.formateaHorasCortas(partida.getSegundos()), facebookImage[0].getWidth()+flagImageMeX+flag[0].getWidth()+percentWidth(4.6875f)-tab, percentHeight(4.166666f), p_cabecera_tiempo);
			}
		}
					
	}

	
}
