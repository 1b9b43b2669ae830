/*
 * Sits in front of a response PrintWriter. Each overridden write, print, println, flush, close and
 * checkError call goes straight to the wrapped writer, and the call and its argument are then
 * echoed to standard output. Every override uses the held writer field directly rather than the
 * superclass methods, though super is built on the same writer. Within this class only close calls
 * the response wrapper's setResponseLog, after the writer is closed. flush, close and finalize tag
 * their output with the current thread id from LogManager.
 */
package kr.co.quavevex.wt.wal.servlet.response.model.writer;

import java.io.PrintStream;
import java.io.PrintWriter;

import kr.co.quavevex.wt.wal.logger.LogManager;
import kr.co.quavevex.wt.wal.servlet.HttpServletResponseLogWrapper;

public class DebugDefaultWriter extends PrintWriter  {
	PrintWriter writer = null;
	PrintStream out    = System.out;
	HttpServletResponseLogWrapper responseLogWrapper;
	
	public DebugDefaultWriter(PrintWriter writer, HttpServletResponseLogWrapper httpServletResponseLogWrapper) {
		super(writer);
		this.responseLogWrapper = httpServletResponseLogWrapper;
		this.writer = writer;
	}
	
	
	protected Object clone()throws CloneNotSupportedException{
		return super.clone();
	}
	
	/**
	 * This runs only when the garbage collector finalizes the object, so the line appears at an
	 * unpredictable time, if at all.
	 */
	public void finalize()throws Throwable{
		super.finalize();
		System.out.println("DefaultWriter.finalize ----------> " + LogManager.getCurrentThreadId());
	}
	
	public void flush(){
		writer.flush();
		System.out.println("DefaultWriter.flush ----------> " + LogManager.getCurrentThreadId());
	}
	
	public void close(){
		// The writer is closed first so the response output is complete before setResponseLog is
		// called; the two prints bracket that call.
		writer.close();
		System.out.println("DefaultWriter.close1 ----------> " + LogManager.getCurrentThreadId());
		responseLogWrapper.setResponseLog(); 
		System.out.println("DefaultWriter.close2 ----------> " + LogManager.getCurrentThreadId());
	}
	
	
	/**
	 * This returns the wrapped writer's error state; the superclass's own error flag is not
	 * consulted.
	 */
	public boolean checkError(){
		return writer.checkError();
		
	}
	
	public void write(int c){
		writer.write(c);
		System.out.println("DefaultWriter.write(int c) ----------> " + c);
	}
	
	public void write(char buf[], int off, int len){
		writer.write(buf,off,len);
		// Concatenating a char array prints its type-and-hash identity string, so the loop below
		// echoes the actual characters from off to off+len-1, with no trailing newline.
		System.out.println("DefaultWriter.write(char buf[], int off, int len) ----------> " + buf);
		for(int i = off; i < off + len; i ++) {
			System.out.print(buf[i]);
		}
	}
	
	public void write(char buf[]){
		writer.write(buf);
		System.out.println("DefaultWriter.write(char buf[]) ----------> " + buf);
	}
	
	public void write(String s, int off, int len){
		writer.write(s,off,len);
		// The substring echoes exactly the slice written: with s "hello", off 1 and len 3 it
		// prints "ell".
		System.out.println("DefaultWriter.write(String s, int off, int len) ----------> " + s.substring(off, off+len));
	}
	
	public void write(String s){
		writer.write(s);
		System.out.println("DefaultWriter.write(String s) ----------> " + s);
	}
	
	
	public void print(boolean b){
		writer.print(b);
		System.out.println("DefaultWriter.print(boolean b) ----------> " + b);
	}
	
	public void print(char c){
		writer.print(c);
		System.out.println("DefaultWriter.print(char c) ----------> " + c);
	}
	
	
	public void print(int i){
		writer.print(i);
		System.out.println("DefaultWriter.print(int i) ----------> " + i);
	}
	
	
	public void print(long l){
		writer.print(l);
		System.out.println("DefaultWriter.print(long l) ----------> " + l);
	}
	
	
	public void print(float f){
		writer.print(f);
		System.out.println("DefaultWriter.print(float f) ----------> " + f);
	}
	
	
	public void print(double d){
		writer.print(d);
		System.out.println("DefaultWriter.print(double d) ----------> " + d);
	}
	
	
	public void print(char s[]){
		writer.print(s);
		// As with the other char-array overloads, the echo shows the array's identity string, not
		// its characters.
		System.out.println("DefaultWriter.print(char s[]) ----------> " + s);
	}
	
	
	public void print(String s){
		writer.print(s);
		System.out.println("DefaultWriter.print(String s) ----------> " + s);
	}
	
	
	public void print(Object obj){
		writer.print(obj);
		System.out.println("DefaultWriter.print(Object obj) ----------> " + obj);
	}
	
	
	public void println(){
		writer.println();
		System.out.println("DefaultWriter.println() ----------> ");
	}
	
	
	public void println(boolean x){
		writer.println(x);
		System.out.println("DefaultWriter.println(boolean b) ----------> " + x);
	}
	
	
	public void println(char x){
		writer.println(x);
		System.out.println("DefaultWriter.println(char c) ----------> " + x);
	}
	
	
	public void println(int x){
		writer.println(x);
		System.out.println("DefaultWriter.println(int i) ----------> " + x);
	}
	
	
	public void println(long x){
		writer.println(x);
		System.out.println("DefaultWriter.println(long l) ----------> " + x);
	}
	
	
	public void println(float x){
		writer.println(x);
		System.out.println("DefaultWriter.println(float f) ----------> " + x);
	}
	
	
	public void println(double x){
		writer.println(x);
		System.out.println("DefaultWriter.println(double d) ----------> " + x);
	}
	
	
	public void println(char x[]){
		writer.println(x);
		System.out.println("DefaultWriter.println(char c[]) ----------> " + x);
	}
	
	
	public void println(String x){
		writer.println(x);
		System.out.println("DefaultWriter.println(String s) ----------> " + x);
	}
	
	
	public void println(Object x){
		writer.println(x);
		System.out.println("DefaultWriter.println(Object o) ----------> " + x);
	}

}
