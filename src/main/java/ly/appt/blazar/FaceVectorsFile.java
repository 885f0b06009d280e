/*
 * Turns a face's detected eye, mouth and optional ear pixel positions into eleven landmark points
 * in normalized coordinates and can write them to a text file. CreateFromFaceVectors normalizes
 * the input points, rotates the face upright around the eyes' midpoint, places mouth corners,
 * chin, ears and head top in that upright frame, and rotates those points back. cal_angle and
 * Cross_LineVSLine are the geometry helpers it relies on. writeFile only serializes fields that
 * are already set.
 */
package ly.appt.blazar;

import android.graphics.Point;
import android.graphics.PointF;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import ly.appt.model.FaceVectors;

class FaceVectorsFile {
	/**
	 * Points are fractions of the face piece size with the origin at bottom-left, so y grows
	 * upward; most fall in 0..1, but headTop can exceed 1.
	 */
	protected PointF leftEye;
	protected PointF rightEye;
	protected PointF mouthCenter;
	protected PointF mouthLeft;
	protected PointF mouthRight;
	protected PointF leftEar;
	protected PointF rightEar;
	protected PointF chin;
	protected PointF headTop;
	
	/**
	 * CreateFromFaceVectors sets eyebrowCenter to the eyes' midpoint and mustache to an empty
	 * PointF at (0,0).
	 */
	protected PointF eyebrowCenter;
	protected PointF mustache;
	
	FaceVectorsFile (PointF leftEye, PointF rightEye, PointF mouthCenter, PointF mouthLeft, PointF mouthRight, PointF leftEar, PointF rightEar, PointF chin, PointF headTop, PointF eyebrowCenter, PointF mustache) {
		this.leftEye = leftEye;
		this.rightEye = rightEye;
		this.mouthCenter = mouthCenter;
		this.mouthLeft = mouthLeft;
		this.mouthRight = mouthRight;
		this.leftEar = leftEar;
		this.rightEar = rightEar;
		this.chin = chin;
		this.headTop = headTop;
		this.eyebrowCenter = eyebrowCenter;
		this.mustache = mustache;
	}
	
	/**
	 * Flips y and divides by the side length, which treats the image as square; for example (50,
	 * 150) with size 200 gives (0.25, 0.25).
	 */
	public static PointF moveOriginToBottomLeftAndNormalize (Point point, float imageSize) {
		return new PointF (point.x / imageSize, (imageSize - point.y) / imageSize);
	}
	
	static float PI = (float)Math.PI;
	
	/**
	 * Returns the direction from (x0,y0) to (x1,y1) as a counterclockwise angle in [0, 2π) from
	 * the +x axis; for example dx=-1, dy=-1 takes the quadrant 3 branch, giving π + π/4.
	 */
	static float cal_angle(float x0, float y0, float x1, float y1)  
	{  
	float result;   
	float dy = y1 - y0;  
	float dx = x1 - x0;  
	if ( dy>0 )//quadrant 1 or 2  
	{  
	 if ( dx>0 )//quadrant 1  
	 {  
	  result = (float)Math.atan(dy/dx);              //y/x
	 }  
	 else if (dx==0)  
	 {  
	  result = PI/2;  
	 }  
	 else//quadrant 2  
	 {  
	  result = PI/2 + (float)Math.atan(-dx/dy);      //-x/y
	 }  
	}  
	else if (dy==0)  
	{  
	 if ( dx>=0 )  
	 {  
	  result = 0;  
	 }  
	 else  
	 {  
	  result = PI;  
	 }  
	}  
	else //quadrant 3 or 4  
	{  
	 if (dx>0)//quadrant 4  
	 {  
	  result = 3*PI/2 + (float)Math.atan(-dx/dy);      //-x/y
	 }  
	 else if (dx==0)  
	 {  
	  result = 3*PI/2;  
	 }  
	 else//quadrant 3  
	 {  
	  result = PI + (float)Math.atan(dy/dx);           //y/x
	 }  
	}  
	return result;
	}
	
	/**
	 * Measures the angle from straight down (3π/2), so a point directly below the first one gives
	 * 0.
	 */
	static float cal_angle2 (float x0, float y0, float x1, float y1) {
		return cal_angle (x0, y0, x1, y1) - 3 * PI/2;
	}
	
	
	public static FaceVectorsFile CreateFromFaceVectors (FaceVectors faceVectors, int facePieceSize) {
		PointF leftEyePoint = moveOriginToBottomLeftAndNormalize(faceVectors.leftEye, facePieceSize);
		PointF rightEyePoint = moveOriginToBottomLeftAndNormalize(faceVectors.rightEye, facePieceSize);
		PointF mouthPoint = moveOriginToBottomLeftAndNormalize(faceVectors.mouth, facePieceSize);
		

	    //===========================================	    
	    double m = Math.sqrt(Math.pow(rightEyePoint.x - leftEyePoint.x, 2) + Math.pow(rightEyePoint.y - leftEyePoint.y, 2)); 
	    // The unit vector along the eye line; eyes at (0.3,0.6) and (0.7,0.6) give m=0.4, cosx=1,
	    // sinx=0.
	    float sinx = (float) ((rightEyePoint.y - leftEyePoint.y) / m);
	    float cosx = (float) ((rightEyePoint.x - leftEyePoint.x) / m);
	    //=========================================== 
		
	    PointF point1 = new PointF();
	    PointF point2 = new PointF();
	    PointF point3 = new PointF();
	    PointF point4 = new PointF();
	    
	    // point1 to point2 is the axis through the eyes' midpoint, perpendicular to the eye line
	    // and pointing down; point3 to point4 is a line through the mouth parallel to the eyes.
	    // The two lines are perpendicular unit directions, so the denominator in Cross_LineVSLine
	    // is 1.
	    point1.x = (leftEyePoint.x + rightEyePoint.x)/2;
	    point1.y = (leftEyePoint.y + rightEyePoint.y)/2;
	    point2.x = (leftEyePoint.x + rightEyePoint.x)/2+sinx;
	    point2.y = (leftEyePoint.y + rightEyePoint.y)/2-cosx;
	  
	    point3.x = mouthPoint.x;
	    point3.y = mouthPoint.y;
	    point4.x = mouthPoint.x + cosx;
	    point4.y = mouthPoint.y + sinx;
	  
	    // Foot of the perpendicular from the eyes' center through the mouth line
	    PointF point = Cross_LineVSLine(point1, point2, point3, point4);
	    
	    // Cross_LineVSLine returns null when the intersection lies outside the unit square, so the
	    // raw mouth point is used instead.
	    if(point == null )
	    {
	    	point = mouthPoint;
	    }
	    float centerX = (leftEyePoint.x + rightEyePoint.x) * 0.5f;
	    float centerY = (leftEyePoint.y + rightEyePoint.y) * 0.5f;
		// Negating the angle makes rotation by a carry point straight below the eyes' midpoint, so
		// point3c.x equals centerX; in the level example a=0.
		double a = cal_angle2(centerX, centerY, point.x, point.y);
		a = -a;
	    float sina = (float)Math.sin(a);
	    float cosa = (float)Math.cos(a);

	    // Rotate the eyes and mouth around the eyes' center to make the face upright
	    float dx1 = leftEyePoint.x;
		float dy1 = leftEyePoint.y;
		PointF point11 = new PointF(); 
	    point11.x = (dx1-centerX) * cosa + centerX - (dy1 - centerY) * sina;  
	    point11.y = (dx1-centerX) * sina + centerY + (dy1 - centerY) * cosa; 
	   
	    float dx2 = rightEyePoint.x;
		float dy2 = rightEyePoint.y;
		PointF point22 = new PointF(); 
		point22.x = (dx2-centerX) * cosa + centerX - (dy2 - centerY) * sina;     
		point22.y = (dx2-centerX) * sina + centerY + (dy2 - centerY) * cosa;    	
		
	    
	    float dx = point.x;
		float dy = point.y;
		PointF point3c = new PointF(); 
		point3c.x = (dx-centerX) * cosa + centerX - (dy - centerY) * sina;     
		point3c.y = (dx-centerX) * sina + centerY + (dy - centerY) * cosa;  
		
	    // Mouth corners sit 70% of the way from the mouth x toward each eye x, and the chin lies
	    // below the mouth by the mouth width. Example: eyes 0.3/0.7, mouth (0.5,0.3) give xA=0.36,
	    // xB=0.64, yC=0.02.
	    float len1 = point3c.x - point11.x;
	    float xA = point3c.x - len1  * 0.7f ;
	    float xB = point3c.x + (point22.x - point3c.x)  * 0.7f ;
	    float yC = point3c.y  - (xB - xA);
	    
	    // Both halves add up to the eye midpoint (0.5, 0.6 in the example).
	    float faceTopX = (point11.x + point22.x)/2/2+(point11.x + point22.x)/2/2;
	    float faceTopY = (point11.y + point22.y)/2/2+(point11.y + point22.y)/2/2;
	    
	    {
	    	 // Mirrors the chin above the eyes, so the head top is as far above the eyes as the
	    	 // chin is below: 0.6 + 0.58 = 1.18.
	    	 faceTopY = faceTopY + (faceTopY - yC);
	    }
	    
	    
	    // Ears sit beyond each eye by the full horizontal mouth-to-eye distance, giving 0.1 and
	    // 0.9 in the example.
	    float earflextX1 = point11.x - len1 * 1.0f ;  
	    
	    float earflextY1 = point11.y;
	     
	    float earflextX2 = point22.x+ (point22.x-point3c.x) * 1.0f ;
	    
	    float earflextY2 = point22.y;
	    
	    // Rotate the computed points back around the eyes' center
	    //A
	    float ax = xA;
	    float ay = point3c.y;
	    
	    // Using -sina rotates by -a, undoing the upright rotation so every derived point returns
	    // to the original image orientation.
	    dx = ax;
		dy = ay;
		PointF pointA = new PointF(); 
		pointA.x = (dx-centerX) * cosa + centerX - (dy - centerY) * (-sina);     
		pointA.y = (dx-centerX) * (-sina) + centerY + (dy - centerY) * cosa;  
		
	    
	    //B
	    float bx = xB;
	    float by = point3c.y;
	    
	    dx = bx;
		dy = by;
		PointF pointB = new PointF(); 
		pointB.x = (dx-centerX) * cosa + centerX - (dy - centerY) * (-sina);     
		pointB.y = (dx-centerX) * (-sina) + centerY + (dy - centerY) * cosa;  
		
	    
	    //L
		dx = earflextX1;
		dy = earflextY1;
		PointF point5 = new PointF(); 
		point5.x = (dx-centerX) * cosa + centerX - (dy - centerY) * (-sina);     
		point5.y = (dx-centerX) * (-sina) + centerY + (dy - centerY) * cosa; 
		
		//R
		dx = earflextX2;
		dy = earflextY2;
		PointF point6 = new PointF(); 
		point6.x = (dx-centerX) * cosa + centerX - (dy - centerY) * (-sina);     
		point6.y = (dx-centerX) * (-sina) + centerY + (dy - centerY) * cosa; 	
		
		
		dx = point3c.x;
		dy = yC;
		PointF point7 = new PointF(); 
		point7.x = (dx-centerX) * cosa + centerX - (dy - centerY) * (-sina);     
		point7.y = (dx-centerX) * (-sina) + centerY + (dy - centerY) * cosa; 
		
		
		dx = faceTopX;
		dy = faceTopY;
		PointF point8 = new PointF(); 
		point8.x = (dx-centerX) * cosa + centerX - (dy - centerY) * (-sina);     
		point8.y = (dx-centerX) * (-sina) + centerY + (dy - centerY) * cosa;
		
		PointF eyebrowCenter = new PointF((leftEyePoint.x + rightEyePoint.x)*0.5f, (leftEyePoint.y + rightEyePoint.y)*0.5f);

		Point leftEar = faceVectors.leftEar;
		Point rightEar = faceVectors.rightEar;
		
		// Detected ear positions replace the estimated ones only when both ears are present.
		if( leftEar != null & rightEar != null ){
			
			point5 = moveOriginToBottomLeftAndNormalize(faceVectors.leftEar, facePieceSize);
			point6 = moveOriginToBottomLeftAndNormalize(faceVectors.rightEar, facePieceSize);
		}

		return new FaceVectorsFile(leftEyePoint, rightEyePoint, point, pointA, pointB, point5, point6, point7, point8, eyebrowCenter, new PointF());
		
	    
	}
	
	/**
	 * Solves for t along point1 to point2, where that line meets the line through point3 and
	 * point4.
	 */
	static  PointF Cross_LineVSLine(PointF point1, PointF point2, PointF point3, PointF point4)
	{
	    //==========================================
	    // Intersection of the two lines, null if outside the unit square
	    //==========================================
		double t;
	    t = (point4.y - point3.y)*(point4.x - point1.x)-(point4.x - point3.x)*(point4.y - point1.y);
	    t /= (point2.x - point1.x)*(point4.y - point3.y)-(point2.y - point1.y)*(point4.x - point3.x);

		float ft = (float) t;
		PointF tPoint = new PointF();  
		tPoint.x =  point1.x + (point2.x - point1.x)*ft;
	    tPoint.y =  point1.y + (point2.y - point1.y)*ft;
	    
	    // Rejects intersections outside the normalized image.
	    if( tPoint.x < 0 || tPoint.x > 1 || tPoint.y < 0 || tPoint.y > 1)
	    {
	    	return null;
	    }

	    return tPoint;
	}	
	
	/**
	 * Each point becomes one line with x and y separated by a space.
	 */
	protected void writePoint (PointF point, PrintStream printStream) {
		printStream.print (point.x);
		printStream.print (" ");
		printStream.print (point.y);
		printStream.println();
	}
	
	/**
	 * Replaces any existing file, then writes a count line followed by ten points in fixed order;
	 * mustache is not written. Exceptions are printed, and the file may be left partly written.
	 */
	public void writeFile (String filename) {
		File f = new File(filename);
		if (f.exists()) {
			f.delete();
		}
		
		PrintStream printStream = null;
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(f);
			printStream = new PrintStream(fileOutputStream);
			printStream.print(10);
			printStream.println();
			
			writePoint(leftEye, printStream);
			writePoint(rightEye, printStream);
			writePoint(mouthCenter, printStream);
			writePoint(mouthLeft, printStream);
			writePoint(mouthRight, printStream);
			writePoint(leftEar, printStream);
			writePoint(rightEar, printStream);
			writePoint(chin, printStream);
			writePoint(headTop, printStream);
			writePoint(eyebrowCenter, printStream);
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if (printStream != null) {
				printStream.close();
			}
		}
	}
	
	
}
